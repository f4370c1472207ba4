/*
 * Tests that an OBJ text becomes named parts of triangles with their bounds, and that submitting
 * it writes each triangle through the pose as four vertices. It also checks that a model with no
 * faces asks for no buffer, and that a bad line throws an error naming its line number and text.
 */
package net.lannetra.coolcatcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.lannetra.coolcatcanvas.api.client.model.ObjModel;
import net.minecraft.client.renderer.RenderType;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ObjModelTest {
    /** A quad with a normal and a U-only texture coordinate, then a pentagon by negative indices without normals. */
    private static final String OBJ = """
            o quad # first part
            v 0 0 0
            v 1 0 0
            v 1 1 0
            v 0 1 0
            vt 0.25
            vn 0 0 1
            f 1/1/1 2/1/1 3/1/1 4/1/1
            g fan
            v 0 2 0
            v 2 2 0
            v 3 2 1
            v 1 2 3
            v -1 2 1
            f -5 -4 -3 -2 -1
            """;

    private static BufferBuilder.Vertex at(float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // Colour -1 is opaque white, overlay 0 and light 0xF000F0, as the submit call passes it.
        return new BufferBuilder.Vertex(x, y, z, -1, u, v, 0, 0xF000F0, nx, ny, nz);
    }

    @Test
    void parsesPartsFansAndBoundsAndSubmitsFourVerticesPerTriangleThroughThePose() {
        ObjModel model = ObjModel.parse(OBJ);
        assertEquals(List.of("quad", "fan"), model.parts().stream().map(ObjModel.Part::name).toList());
        assertEquals(2, model.part("quad").triangles());
        assertEquals(3, model.part("fan").triangles());
        assertEquals(new Vector3f(-1, 0, 0), model.min());
        assertEquals(new Vector3f(3, 2, 3), model.max());

        PoseStack pose = new PoseStack();
        pose.translate(10f, 0f, 0f);
        BufferBuilder builder = new BufferBuilder();
        builder.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
        model.submit(pose, type -> builder, RenderType.solid(), 0xF000F0);
        List<BufferBuilder.Vertex> vertices = builder.end().vertices();
        // Two quad triangles plus three fan triangles, four vertices each, give 20, and each
        // triangle repeats its last vertex, as vertices 2 and 3 show.
        assertEquals(20, vertices.size());
        assertEquals(at(10, 0, 0, 0.25f, 1, 0, 0, 1), vertices.get(0));
        assertEquals(vertices.get(2), vertices.get(3));
        // Vertex 8 opens the fan's first triangle at (0, 2, 0) moved 10 along x, with normal (0,
        // -1, 0) because the fan's faces name none.
        assertEquals(at(10, 2, 0, 0, 0, 0, -1, 0), vertices.get(8));
        // Vertices 16 to 19 are the third fan triangle (0, 3, 4), so 17 is (1, 2, 3) and 18 is
        // (-1, 2, 1), each shifted by 10 in x.
        assertEquals(at(11, 2, 3, 0, 0, 0, -1, 0), vertices.get(17));
        assertEquals(at(9, 2, 1, 0, 0, 0, -1, 0), vertices.get(18));

        // A face of two indices makes no triangle, so the model is empty.
        ObjModel empty = ObjModel.parse("v 0 0 0\nf 1 1\n");
        assertTrue(empty.isEmpty());
        empty.submit(pose, type -> fail("an empty model asked for a buffer"), RenderType.solid(), 0);
    }

    @Test
    void aBadLineThrowsNamingItsNumber() {
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> ObjModel.parse("v 0 0 0\n\nf 1 1 9 # past the end\n"));
        assertTrue(error.getMessage().startsWith("line 3 (\"f 1 1 9\")"), error.getMessage());
        assertThrows(IllegalArgumentException.class, () -> ObjModel.parse("v 0 zero 0"));
    }
}
