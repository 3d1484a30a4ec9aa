/*
 * Rotates an int left by n bits via Integer.rotateLeft; rotating 0x80000001 by 1 gives 3.
 */
package unnamed;

public class IntBits
{
    public static int rotateLeft(int x, int n) {
        return Integer.rotateLeft(x, n);
    }
}
