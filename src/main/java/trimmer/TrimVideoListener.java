/*
 * Callbacks from a trimmer view: trim started, trim succeeded with an output path, or cancelled.
 */
package trimmer;

/**
 * Reports of a trimmer view: the trim was handed on, finished with an output file, or cancelled.
 */
public interface TrimVideoListener {
    void onTrimStart();

    void onTrimSuccess(String outputFile);

    void onCancel();
}
