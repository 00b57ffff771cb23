/*
 * Compresses or reads a local image and uploads its bytes through Flap's media upload, reporting
 * the returned string to caller callbacks. Paths ending in ".gif" are read unchanged on an IO
 * thread, while every other path is first compressed by Luban and the resulting file is then read
 * on an IO thread. Both branches end in uploadJpgBytes, which wraps the observer-based upload in
 * an Observable. On failure the callbacks get onError then onFinish. On success they get onSuccess
 * then onFinish. The MIME type sent always comes from the original path's suffix.
 */
package flipboard.util

import android.content.Context
import android.net.Uri
import flipboard.activities.log
import flipboard.service.Flap
import flipboard.toolbox.JavaUtil
import flipboard.service.FlipboardManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CompressUploadPictureUtils {

    companion object {

        /**
         * The suffix check is case-sensitive, so a null path or one ending in ".GIF" takes the
         * Luban branch.
         */
        fun compressPicture(
            context: Context,
            path: String? = null,
            uri: Uri?,
            onSuccess: ((String) -> Unit)? = null,
            onError: (() -> Unit)? = null,
            onFinish: (() -> Unit)? = null
        ) {
            if (path != null && path.endsWith(".gif")) {
                compressGifPicture(context, path, uri, onSuccess, onError, onFinish)
            } else {
                compressPictureLuban(context, path, uri, onSuccess, onError, onFinish)
            }
        }

        /**
         * 压缩Jpg, Png 图片
         */
        private fun compressPictureLuban(
            context: Context,
            path: String?,
            uri: Uri?,
            onSuccess: ((String) -> Unit)?,
            onError: (() -> Unit)?,
            onFinish: (() -> Unit)?
        ) {
            // ignoreBy(100) makes Luban leave files under 100 KB uncompressed. The listener
            // receives the output file either way.
            Luban.with(context).load(path).ignoreBy(100)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}

                    override fun onSuccess(file: File) {
                        // The file is read on an IO thread. The upload is then started from the
                        // main thread, and the upload re-subscribes on IO itself.
                        Observable
                            .create(object : Observable.OnSubscribe<ByteArray?> {
                                override fun call(subscriber: Subscriber<in ByteArray?>) {
                                    subscriber.onNext(readFileBytes(file))
                                    subscriber.onCompleted()
                                }
                            }
                            ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                { result ->
                                    uploadJpgBytes(
                                        context,
                                        path,
                                        uri,
                                        result!!,
                                        onSuccess,
                                        onError,
                                        onFinish
                                    )
                                },
                                {
                                    // A read failure is reported like a compression failure:
                                    // onError, then onFinish.
                                    onError?.invoke()
                                    onFinish?.invoke()
                                }, {})
                    }

                    // Luban could not compress the image, so nothing is uploaded.
                    override fun onError(e: Throwable) {
                        onError?.invoke()
                        onFinish?.invoke()
                    }

                }).launch()

        }

        /**
         * 压缩Gif图片
         */
        private fun compressGifPicture(
            context: Context,
            path: String,
            uri: Uri?,
            onSuccess: ((String) -> Unit)?,
            onError: (() -> Unit)?,
            onFinish: (() -> Unit)?
        ) {

            // GIF bytes bypass Luban and are uploaded exactly as stored on disk.
            Observable.create(object : Observable.OnSubscribe<ByteArray?> {
                override fun call(subscriber: Subscriber<in ByteArray?>) {
                    val file = File(path)
                    val byteArray = readFileBytes(file)
                    if (byteArray != null) {
                        subscriber.onNext(byteArray)
                        subscriber.onCompleted()
                    } else {
                        // A null read is turned into an Rx error so the error handler below runs
                        // instead of the upload.
                        subscriber.onError(Throwable("byteArray is null"))
                        subscriber.onCompleted()
                    }
                }
            }
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    Action1<ByteArray?> {
                        uploadJpgBytes(
                            context,
                            path,
                            uri,
                            it!!,
                            onSuccess,
                            onError,
                            onFinish
                        )
                        logger.debug("urlurl:" + it)

                    }, Action1<Throwable?> {
                        onError?.invoke()
                        onFinish?.invoke()
                    }
                )

        }


        /**
         * Reads the whole file into memory in 1024-byte chunks. For example, a 2500-byte file is
         * read as 1024, 1024 and 452 bytes, then read returns -1. It returns null if the file is
         * missing or an IO error occurs.
         */
        private fun readFileBytes(file: File): ByteArray? {
            try {
                val fis = FileInputStream(file)
                val bos = ByteArrayOutputStream()

                val buf = ByteArray(1024)
                var len: Int = -1

                // use closes the input stream even if read throws.
                fis.use {
                    while (fis.read(buf).also { len = it } != -1) {
                        bos.write(buf, 0, len)
                    }
                }

                fis.close()
                bos.close()

                // 获取文件内容的ByteArray
                val fileContent = bos.toByteArray()
                return fileContent

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        private fun uploadJpgBytes(
            context: Context,
            path: String?,
            uri: Uri?,
            jpgByte: ByteArray,
            onSuccess: ((String) -> Unit)?,
            onError: (() -> Unit)?,
            onFinish: (() -> Unit)?
        ) {
            Observable.create(object : Observable.OnSubscribe<String> {
                override fun call(subscriber: Subscriber<in String>) {
                    // Adapts Flap's callback observer to the Rx subscriber, so one upload emits
                    // either one value then completion, or one error.
                    val obs = object : Flap.TypedResultObserver<Map<String, Any>> {
                        override fun notifySuccess(result: Map<String, Any>) {
                            log.info(
                                "Upload successful, result: %s",
                                JavaUtil.getString(result, "result", null)
                            )

                            // The value under the "result" key of the response map, or null if it
                            // is absent, is what onSuccess finally receives.
                            JavaUtil.getString(result, "result", null).let {
                                subscriber.onNext(it)
                                subscriber.onCompleted()
                            }
                        }

                        override fun notifyFailure(message: String) {
                            log.info("upload failed: %s", message)
                            // The server message is only logged. Subscribers see a generic "upload
                            // failed" error.
                            subscriber.onError(Throwable("upload failed"))
                            subscriber.onCompleted()
                        }
                    }
                    // The type comes from the caller's path, not from Luban's output file, so a
                    // compressed PNG is still sent as image/png.
                    val type = getMimeType(path)
                    // The upload is made for the current FlipboardManager user.
                    FlipboardManager.instance.flap.uploadMedia(FlipboardManager.instance.user, jpgByte, type, obs)
                }
            }
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        // Runs on the main thread because of observeOn above.
                        onSuccess?.invoke(it)
                        logger.debug("urlurl:" + it)
                    },
                    {
                        onError?.invoke()
                        onFinish?.invoke()
                    }, {
                        // Completion follows a successful emission, so onFinish runs after
                        // onSuccess.
                        onFinish?.invoke()
                        logger.debug("urlurlurl:完成")
                    }
                )

        }

        /**
         * Maps by suffix with JPEG as the default. For example, "a.png" gives image/png, "a.gif"
         * gives image/gif, and "a.webp" or null gives image/jpeg.
         */
        private fun getMimeType(path: String?): String {
            var type = "image/jpeg"
            if (path != null && path.endsWith(".png")) {
                type = "image/png"
            } else if (path != null && path.endsWith(".gif")) {
                type = "image/gif"
            }
            return type
        }

    }


}
