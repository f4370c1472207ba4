// Stand-in for Minecraft 1.20.1's Vec3: an immutable double vector with add/subtract and value equality.
package net.minecraft.world.phys;

/**
 * Unlike vanilla's Vec3, which implements Position, this stub implements no interface.
 */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(double x, double y, double z) { return new Vec3(this.x + x, this.y + y, this.z + z); }

    public Vec3 add(Vec3 other) { return add(other.x, other.y, other.z); }

    public Vec3 subtract(double x, double y, double z) { return add(-x, -y, -z); }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        long h = Double.doubleToLongBits(x);
        int result = (int) (h ^ h >>> 32);
        h = Double.doubleToLongBits(y);
        result = 31 * result + (int) (h ^ h >>> 32);
        h = Double.doubleToLongBits(z);
        return 31 * result + (int) (h ^ h >>> 32);
    }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
