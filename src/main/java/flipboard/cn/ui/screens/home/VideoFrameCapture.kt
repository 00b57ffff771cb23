/*
 * Captures the frame at the ExoPlayer's current playback position by decoding it again from the
 * media URI with MediaMetadataRetriever, then scales it to a fixed output size. All retriever work
 * runs in submission order on one background thread. So setMediaUri must be called before
 * captureCurrentFrame, and any capture queued after it uses the new source. Results are posted to
 * the main thread: the frame listener gets them first, then the per-call callback. release should
 * be the last call.
 */
package flipboard.cn.ui.screens.home

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.media3.exoplayer.ExoPlayer

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 视频帧捕获器 - 用于捕获 ExoPlayer 当前帧
 */
class VideoFrameCapture(
    private val context: Context,
    private val player: ExoPlayer,
    private val outputWidth: Int = 1080,
    private val outputHeight: Int = 1920
) {
    /**
     * One worker thread means the retriever is created, used and released from a single thread, in
     * call order.
     */
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    
    private var retriever: MediaMetadataRetriever? = null
    private var currentMediaUri: String? = null
    private var onFrameAvailable: ((Bitmap) -> Unit)? = null
    
    /**
     * 设置视频 URI 并初始化帧提取器
     */
    fun setMediaUri(uri: String) {
        currentMediaUri = uri
        executorService.execute {
            try {
                // The previous retriever is released first, so only one native retriever is held
                // at a time.
                retriever?.release()
                retriever = null
                retriever = MediaMetadataRetriever().apply {
                    try {
                        setDataSource(uri, hashMapOf())
                    } catch (e: Exception) {
                        // On a bad source the new retriever is released and retriever stays null,
                        // so later captures report null.
                        release()
                        throw e
                    }
                }
                Log.d("VideoFrameCapture", "MediaMetadataRetriever initialized for: $uri")
            } catch (e: Exception) {
                Log.e("VideoFrameCapture", "Error initializing retriever", e)
            }
        }
    }
    
    /**
     * 捕获当前帧
     */
    fun captureCurrentFrame(onCaptured: (Bitmap?) -> Unit) {
        // The position is read on the caller's thread before the hop, in milliseconds.
        val currentPosition = player.currentPosition
        executorService.execute {
            try {
                // The position is multiplied by 1000 to get microseconds, so 2500 ms becomes
                // 2,500,000 µs. With no retriever, bitmap is null and onCaptured gets null.
                val bitmap = retriever?.getFrameAtTime(
                    currentPosition * 1000, // 转换为微秒
                    MediaMetadataRetriever.OPTION_CLOSEST
                )
                
                // createScaledBitmap can return the same bitmap when the size already matches, so
                // the source is recycled only if a new one was made.
                val resultBitmap = bitmap?.let {
                    // 缩放到目标大小
                    Bitmap.createScaledBitmap(it, outputWidth, outputHeight, true)
                        .also { scaled ->
                            if (scaled != it) it.recycle()
                        }
                }
                
                mainHandler.post {
                    if (resultBitmap != null) {
                        onFrameAvailable?.invoke(resultBitmap)
                        onCaptured(resultBitmap)
                        Log.d("VideoFrameCapture", "Frame captured at ${currentPosition}ms")
                    } else {
                        onCaptured(null)
                        Log.w("VideoFrameCapture", "Failed to capture frame")
                    }
                }
            } catch (e: Exception) {
                Log.e("VideoFrameCapture", "Error capturing frame", e)
                mainHandler.post {
                    onCaptured(null)
                }
            }
        }
    }
    
    /**
     * 设置帧可用回调
     */
    fun setOnFrameAvailableListener(listener: (Bitmap) -> Unit) {
        onFrameAvailable = listener
    }
    
    /**
     * 释放资源
     */
    fun release() {
        try {
            // Cleanup is queued behind pending captures, and shutdown still lets those queued
            // tasks finish.
            executorService.execute {
                retriever?.release()
                retriever = null
            }
            executorService.shutdown()
            Log.d("VideoFrameCapture", "Released")
        } catch (e: Exception) {
            Log.e("VideoFrameCapture", "Error releasing resources", e)
        }
    }
}
