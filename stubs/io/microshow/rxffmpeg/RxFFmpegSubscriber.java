/*
 * Stand-in for io.microshow.rxffmpeg (RxFFmpeg, not served): the listener base that callers subclass.
 * RxFFmpegInvoke runs Debian's ffmpeg and calls these methods.
 */
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber implements RxFFmpegInvoke.IFFmpegListener {
}
