/*
 * One callback that receives a job's progress as an integer percent.
 */
package progress;

/**
 * Progress of a media job in percent (0..100). The one listener type of the editors, tasks and
 * ffmpeg runners.
 */
public interface ProgressListener {
    void onProgress(int progress);
}
