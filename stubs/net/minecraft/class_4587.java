// Stand-in for Minecraft's MatrixStack / PoseStack (net.minecraft.class_4587), intermediary names; see README.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665());
    }

    /** push: a copy of the top entry */
    public void method_22903() {
        stack.addLast(stack.getLast().method_56822());
    }

    /** pop */
    public void method_22909() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.removeLast();
    }

    /** peek */
    public class_4665 method_23760() {
        return stack.getLast();
    }

    /** isEmpty: only the base entry is left */
    public boolean method_22911() {
        return stack.size() == 1;
    }

    /** translate(x, y, z) */
    public void method_46416(float x, float y, float z) {
        stack.getLast().translate(x, y, z);
    }

    /** translate(x, y, z) in doubles */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** scale(x, y, z) */
    public void method_22905(float x, float y, float z) {
        stack.getLast().scale(x, y, z);
    }

    /** multiply(rotation) */
    public void method_22907(Quaternionfc rotation) {
        stack.getLast().rotate(rotation);
    }

    /** multiplyPositionMatrix(matrix): the normal matrix is left alone */
    public void method_34425(Matrix4fc matrix) {
        stack.getLast().positionMatrix.mul(matrix);
    }

    /** loadIdentity */
    public void method_34426() {
        class_4665 top = stack.getLast();
        top.positionMatrix.identity();
        top.normalMatrix.identity();
    }

    /** Entry (Pose): a position matrix and its normal matrix. */
    public static final class class_4665 {
        final Matrix4f positionMatrix;
        final Matrix3f normalMatrix;

        public class_4665() {
            this(new Matrix4f(), new Matrix3f());
        }

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        /** getPositionMatrix */
        public Matrix4f method_23761() {
            return positionMatrix;
        }

        /** getNormalMatrix */
        public Matrix3f method_23762() {
            return normalMatrix;
        }

        /** copy(entry): takes over the other entry's matrices */
        public void method_66521(class_4665 entry) {
            positionMatrix.set(entry.positionMatrix);
            normalMatrix.set(entry.normalMatrix);
        }

        /** copy */
        public class_4665 method_56822() {
            return new class_4665(new Matrix4f(positionMatrix), new Matrix3f(normalMatrix));
        }

        void translate(float x, float y, float z) {
            positionMatrix.translate(x, y, z);
        }

        void scale(float x, float y, float z) {
            positionMatrix.scale(x, y, z);
            if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
                if (x < 0.0f || y < 0.0f || z < 0.0f) {
                    normalMatrix.scale(Math.signum(x), Math.signum(y), Math.signum(z));
                }
            } else {
                // The game's entry also records here that its normals will need renormalizing;
                // this stub keeps no such flag.
                normalMatrix.scale(1.0f / x, 1.0f / y, 1.0f / z);
            }
        }

        void rotate(Quaternionfc rotation) {
            positionMatrix.rotate(rotation);
            normalMatrix.rotate(rotation);
        }
    }
}
