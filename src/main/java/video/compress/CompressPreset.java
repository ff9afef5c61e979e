/*
 * Holds one compression choice: its scale factor, the output width and height, and the estimated
 * output file size.
 */
package video.compress;

public class CompressPreset {
    public float scale; // 0~1
    public int width;
    public int height;
    public long fileSize;

    public CompressPreset(float scale, int width, int height, long fileSize) {
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
    }
}
