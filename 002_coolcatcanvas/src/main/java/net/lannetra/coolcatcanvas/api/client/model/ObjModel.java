/*
 * Parses Wavefront OBJ text into immutable parts of packed triangle corners and replays them into
 * Minecraft vertex consumers. parse reads the source line by line into pools of positions, texture
 * coordinates and normals. For each face, face resolves the indices against those pools, fills in
 * missing normals and fan-splits the polygon into triangles appended to a FloatList. Each o, g or
 * usemtl line, and the end of input, closes the pending corners into a Part. The constructor then
 * totals the triangles, indexes parts by name and computes the bounding box, and drawing walks the
 * parts, each writing four vertices per triangle.
 */
package net.lannetra.coolcatcanvas.api.client.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

/**
 * A Wavefront OBJ mesh, CPU-side: triangulated faces as flat corners, each carrying a
 * UV and a normal (the file's, or the face normal when the file gives none).
 *
 * <p>No materials ({@code .mtl}) are loaded: the render type comes from the draw site;
 * {@code usemtl} names are only kept per part. Faces may combine positions, texture
 * coordinates and normals in any way, negative (relative) indices and polygons included;
 * polygons are fan-triangulated. Each triangle is emitted as a quad repeating its last corner.</p>
 */
public final class ObjModel {
    public static final ObjModel EMPTY = new ObjModel(List.of());

    private static final int STRIDE = 8; // floats per corner: position, UV, normal
    /**
     * Parts in file order; parts() hands out this unmodifiable copy.
     */
    private final List<Part> parts;
    /**
     * The first part wins for each name: later parts with the same name, such as one split off by
     * usemtl, stay reachable only through parts().
     */
    private final Map<String, Part> byName = new LinkedHashMap<>();
    /**
     * These stay at (0, 0, 0) for a model with no corners, as with EMPTY.
     */
    private final Vector3f min = new Vector3f();
    private final Vector3f max = new Vector3f();
    private final int triangles;

    private ObjModel(List<Part> parts) {
        this.parts = List.copyOf(parts);
        int triangles = 0;
        boolean any = false;
        for (Part part : this.parts) {
            this.byName.putIfAbsent(part.name, part);
            triangles += part.triangles();
            for (int at = 0; at < part.corners.length; at += STRIDE) {
                float x = part.corners[at];
                float y = part.corners[at + 1];
                float z = part.corners[at + 2];
                // The first corner seeds both bounds, so a model lying wholly at positive
                // coordinates doesn't get a min of zero.
                if (!any) {
                    this.min.set(x, y, z);
                    this.max.set(x, y, z);
                    any = true;
                } else {
                    this.min.min(new Vector3f(x, y, z));
                    this.max.max(new Vector3f(x, y, z));
                }
            }
        }
        this.triangles = triangles;
    }

    public List<Part> parts() {
        return this.parts;
    }

    public Part part(String name) {
        // Null when no part has that name.
        return this.byName.get(name);
    }

    public boolean isEmpty() {
        return this.triangles == 0;
    }

    public int triangles() {
        return this.triangles;
    }

    public Vector3f min() {
        // Returns copies, so callers can't move the stored bounds.
        return new Vector3f(this.min);
    }

    public Vector3f max() {
        return new Vector3f(this.max);
    }

    public void submit(PoseStack pose, MultiBufferSource buffers, RenderType type, int light) {
        this.submit(pose, buffers, type, light, OverlayTexture.NO_OVERLAY, -1);
    }

    public void submit(PoseStack pose, MultiBufferSource buffers, RenderType type, int light, int overlay, int color) {
        // Skipping empty models means no buffer of this type is requested at all.
        if (this.isEmpty()) {
            return;
        }
        this.render(pose.last(), buffers.getBuffer(type), light, overlay, color);
    }

    public void render(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
        for (Part part : this.parts) {
            part.render(pose, consumer, light, overlay, color);
        }
    }

    public static ObjModel parse(String source) {
        try {
            return parse(new StringReader(source));
        } catch (IOException e) { // not expected from a StringReader
            throw new IllegalStateException(e);
        }
    }

    public static ObjModel parse(Reader source) throws IOException {
        List<float[]> positions = new ArrayList<>();
        List<float[]> texcoords = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        List<Part> parts = new ArrayList<>();
        String name = "default";
        String material = "";
        FloatList corners = new FloatList();
        String line;
        int number = 0;
        // A BufferedReader passed in is used as given rather than wrapped a second time.
        BufferedReader reader = source instanceof BufferedReader buffered ? buffered : new BufferedReader(source);
        while ((line = reader.readLine()) != null) {
            number++;
            // A # anywhere ends the line's content, so a # inside a part or material name also
            // cuts it short.
            int comment = line.indexOf('#');
            if (comment >= 0) {
                line = line.substring(0, comment);
            }
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] tokens = line.split("\\s+");
            // Any runtime failure on the line, such as a missing token, a bad number or an
            // out-of-range index, is rethrown as an IllegalArgumentException naming the line
            // number and text.
            try {
                switch (tokens[0]) {
                    case "v" -> positions.add(new float[]{Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3])});
                    // A vt with only a U gets V 0, which face later flips to 1.
                    case "vt" -> texcoords.add(new float[]{Float.parseFloat(tokens[1]), tokens.length > 2 ? Float.parseFloat(tokens[2]) : 0});
                    case "vn" -> normals.add(new float[]{Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3])});
                    case "o", "g", "usemtl" -> {
                        // Close the current part, if it has any corners.
                        if (corners.size > 0) {
                            parts.add(new Part(name, material, corners.toArray()));
                            corners = new FloatList();
                        }
                        // Names run to the end of the line, spaces included.
                        String value = tokens.length > 1 ? line.substring(tokens[0].length()).trim() : "";
                        // usemtl changes only the material, so the next part keeps the current
                        // name; o and g change only the name and keep the material.
                        if (tokens[0].equals("usemtl")) {
                            material = value;
                        } else {
                            name = value.isEmpty() ? "default" : value;
                        }
                    }
                    case "f" -> face(tokens, positions, texcoords, normals, corners);
                    default -> {
                    } // vp, s, l, mtllib...: ignored
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("line " + number + " (\"" + line + "\"): " + e, e);
            }
        }
        // Corners after the last o, g or usemtl line form the final part; a source with no usable
        // faces yields the shared EMPTY instance.
        if (corners.size > 0) {
            parts.add(new Part(name, material, corners.toArray()));
        }
        return parts.isEmpty() ? EMPTY : new ObjModel(parts);
    }

    private static void face(String[] tokens, List<float[]> positions, List<float[]> texcoords, List<float[]> normals, FloatList out) {
        int count = tokens.length - 1;
        if (count < 3) {
            return; // not a polygon
        }
        float[][] corner = new float[count][];
        boolean missingNormals = false;
        for (int i = 0; i < count; i++) {
            // The -1 limit keeps empty fields, so 1//3 splits into 1, an empty UV and 3, while a
            // bare 1 has neither UV nor normal.
            String[] indices = tokens[i + 1].split("/", -1);
            float[] position = at(positions, indices[0]);
            // A missing UV becomes (0, 0) in the corner below.
            float[] uv = indices.length > 1 && !indices[1].isEmpty() ? at(texcoords, indices[1]) : null;
            // A missing normal gets a placeholder (0, 1, 0) below, which the face normal then
            // replaces for every corner of the face.
            float[] normal = indices.length > 2 && !indices[2].isEmpty() ? at(normals, indices[2]) : null;
            missingNormals |= normal == null;
            corner[i] = new float[]{
                    position[0], position[1], position[2],
                    uv == null ? 0 : uv[0], uv == null ? 0 : 1 - uv[1], // OBJ's V runs bottom-up
                    normal == null ? 0 : normal[0], normal == null ? 1 : normal[1], normal == null ? 0 : normal[2]
            };
        }
        if (missingNormals) { // some corner lacks a normal: use the face normal for all of them
            Vector3f a = new Vector3f(corner[0][0], corner[0][1], corner[0][2]);
            // The face normal is (b - a) × (c - a) over the first three corners; for example,
            // a=(0,0,0), b=(1,0,0) and c=(0,1,0) give (0,0,1).
            Vector3f b = new Vector3f(corner[1][0], corner[1][1], corner[1][2]).sub(a);
            Vector3f c = new Vector3f(corner[2][0], corner[2][1], corner[2][2]).sub(a);
            Vector3f cross = b.cross(c);
            if (cross.lengthSquared() > 0) {
                cross.normalize();
            } else {
                // Collinear or repeated first corners give a zero cross product, which can't be
                // normalized, so straight up is used instead.
                cross.set(0, 1, 0);
            }
            for (float[] vertex : corner) {
                vertex[5] = cross.x;
                vertex[6] = cross.y;
                vertex[7] = cross.z;
            }
        }
        // A pentagon (count 5) yields the triangles 0-1-2, 0-2-3 and 0-3-4, that is count minus 2
        // triangles of three corners each.
        for (int i = 1; i + 1 < count; i++) { // fan-triangulate
            out.add(corner[0]);
            out.add(corner[i]);
            out.add(corner[i + 1]);
        }
    }

    private static float[] at(List<float[]> list, String token) {
        int index = Integer.parseInt(token);
        // OBJ indices are 1-based, and negatives count back from the end of what has been read so
        // far: with 4 entries, 2 picks index 1 and -1 picks index 3. An index of 0 maps to
        // list.size(), which list.get rejects, so parse reports that line.
        return list.get(index > 0 ? index - 1 : list.size() + index);
    }

    public static final class Part {
        private final String name;
        private final String material;
        private final float[] corners; // tightly packed x, y, z, u, v, nx, ny, nz

        private Part(String name, String material, float[] corners) {
            this.name = name;
            this.material = material;
            this.corners = corners;
        }

        public String name() {
            return this.name;
        }

        public String material() {
            return this.material;
        }

        public int triangles() {
            // Each triangle occupies three corners of STRIDE floats, which is 24 floats per
            // triangle.
            return this.corners.length / (3 * STRIDE);
        }

        public void submit(PoseStack pose, MultiBufferSource buffers, RenderType type, int light, int overlay, int color) {
            this.render(pose.last(), buffers.getBuffer(type), light, overlay, color);
        }

        public void render(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            float[] corners = this.corners;
            // Steps one triangle (24 floats) at a time; the array length is a multiple of that
            // because face appends corners in threes.
            for (int at = 0; at < corners.length; at += 3 * STRIDE) {
                vertex(pose, consumer, corners, at, light, overlay, color);
                vertex(pose, consumer, corners, at + STRIDE, light, overlay, color);
                vertex(pose, consumer, corners, at + 2 * STRIDE, light, overlay, color);
                // Four vertices per triangle: the last corner again, as a degenerate quad.
                vertex(pose, consumer, corners, at + 2 * STRIDE, light, overlay, color);
            }
        }

        private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float[] corners, int at, int light, int overlay, int color) {
            // The position goes through the pose matrix and the normal through the pose's normal
            // matrix, while colour, overlay and light are the same for every vertex of the draw.
            consumer.vertex(pose.pose(), corners[at], corners[at + 1], corners[at + 2])
                    .color(color)
                    .uv(corners[at + 3], corners[at + 4])
                    .overlayCoords(overlay)
                    .uv2(light)
                    .normal(pose.normal(), corners[at + 5], corners[at + 6], corners[at + 7])
                    .endVertex();
        }
    }

    /**
     * A growable float array for packed corners.
     */
    private static final class FloatList {
        /**
         * Starts with room for 32 triangles, or 768 floats.
         */
        private float[] values = new float[32 * 3 * STRIDE];
        private int size;

        void add(float[] corner) {
            // One doubling is enough here, because a corner of 8 floats never exceeds the current
            // capacity.
            if (this.size + corner.length > this.values.length) {
                this.values = Arrays.copyOf(this.values, this.values.length * 2);
            }
            System.arraycopy(corner, 0, this.values, this.size, corner.length);
            this.size += corner.length;
        }

        float[] toArray() {
            // Trims to the filled length, so each Part's array holds only its own corners.
            return Arrays.copyOf(this.values, this.size);
        }
    }
}
