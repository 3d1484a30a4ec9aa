/*
 * Shows the image from the intent's data URI, lets the user rotate it, and returns a small JPEG of
 * the area chosen in a CircularOverlayView to the caller. Glide loads the URI, and each time a
 * bitmap is shown, the overlay is resized to that bitmap's width and height. Because of this, the
 * overlay's crop area can be read as bitmap pixels. Confirming crops, scales, compresses and
 * writes a file in the cache directory, then finishes with that file's URI as the result.
 */
package jp.co.galrevik.vmapp.ui.mypage.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat.JPEG
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import com.bumptech.glide.Glide
import com.zaltador.cokeon.R

import jp.co.galrevik.vmapp.ui.BaseActivity

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import unnamed.ImageUtil
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
class ImageCropActivity : BaseActivity() {
    private var rotation = 0f
    private lateinit var circularOverlayView: CircularOverlayView
    private lateinit var imageView: ImageView
    private lateinit var btnYes: TextView
    private lateinit var btnNo: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_image_crop)
        circularOverlayView = findViewById<CircularOverlayView>(R.id.circularOverlayView)!!
        imageView = findViewById<ImageView>(R.id.sourceImage)!!
        Glide
            .with(this)
            .asBitmap()
            .load(intent.data)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    Toast.makeText(this@ImageCropActivity, "画像の読み込みに失敗しました", Toast.LENGTH_SHORT)
                        .show()
                    // Returning false lets Glide still pass the failure on to the target after the
                    // toast.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Sizing the overlay from the resized bitmap ties crop coordinates to that
                    // bitmap's pixels.
                    ImageUtil.resizeForDisplay(this@ImageCropActivity, resource).also {
                        setOverlaySize(it.width,it.height)
                        imageView.setImageBitmap(it)
                    }
                    // True marks the resource as handled, so into(imageView) does not replace the
                    // resized bitmap with the original.
                    return true

                }
            })
            .into(imageView)

        btnYes = findViewById<TextView>(R.id.btn_yes)!!
        btnYes.setOnClickListener {
            cropAndReturn()
        }
        btnNo = findViewById<TextView>(R.id.btn_no)!!
        btnNo.setOnClickListener { finish() }
        bindRotateButton(findViewById<ImageView>(R.id.rotate_image)!!)

        // With edge-to-edge drawing, the root is padded by the system bar insets to keep the
        // buttons clear of the bars. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.parentLayer)!!) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }

    private fun bindRotateButton(view: ImageView) {
        view.setOnClickListener {
            rotateImage()
        }
    }

    // 画像の回転
    private fun rotateImage() {
        rotation = (rotation + 90) % 360
        // Does nothing until a bitmap is shown, such as while loading. Otherwise the rotated
        // bitmap is resized again and the overlay follows its new size.
        val bd = imageView.drawable as? BitmapDrawable ?: return
        ImageUtil.resizeForDisplay(this, ImageUtil.rotate(bd.bitmap))
            .also { imageView.setImageBitmap(it) }
            .also { setOverlaySize(it.width,it.height) }
    }

    companion object {
        /**
         * 61,440 bytes, the size the quality loop tries to get under.
         */
        private const val SIZE_LIMIT = 60 * 1024L  // byte
        /**
         * 264 pixels per side.
         */
        private const val IMAGE_SIZE = 88 * 3      // pixel

        /**
         * The URI travels as intent data. btnNo finishes without setting a result, so the caller
         * then sees RESULT_CANCELED.
         */
        fun start(activity: Activity, uri: Uri, requestCode: Int) {
            val intent = Intent(activity, ImageCropActivity::class.java).apply {
                data = uri
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    // fileに画像を保存
    private fun saveCroppedBitmap(context: Context, bitmap: Bitmap): Uri? {
        // A millisecond timestamp keeps names distinct between saves.
        val filename = "crop" + System.currentTimeMillis()
        var result: Uri? = null
        var fos: FileOutputStream? = null
        try {
            val file = File(context.cacheDir.absolutePath, filename)
            fos = FileOutputStream(file)

            // 画像サイズ変更
            val resized = Bitmap.createScaledBitmap(bitmap, IMAGE_SIZE, IMAGE_SIZE, true)

            // 画像サイズがSIZE_LIMIT以内になるまで圧縮率を変える
            var quality = 85
            var size: Long
            // Each pass compresses into memory only to measure the size. If no quality fits, the
            // last one tried is 1 (85 minus 28 steps of 3), quality then drops to -2 and the loop
            // ends, so the file is written at 1 even when still over the limit.
            do {
                val bos = ByteArrayOutputStream()
                resized.compress(JPEG, quality, bos)
                size = bos.toByteArray().size.toLong()
                // The quality is lowered after each measurement, so the final write adds 3 back
                // to use the last tested value: if 85 fits, the file is written at 85.
                quality -= 3
            } while (size > SIZE_LIMIT && quality > 0)

            resized.compress(JPEG, quality + 3, fos)
            fos.flush()
            result = Uri.fromFile(file)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // 必ず閉じたい処理はfinallyに
            fos?.close()
        }
        return result
    }

    private fun setOverlaySize(width:Int,height:Int){
        // The cast requires the overlay's parent to be a RelativeLayout. Assigning layoutParams
        // again makes the view lay out at the new size.
        val param = circularOverlayView.layoutParams as RelativeLayout.LayoutParams
        param.width = width
        param.height = height
        circularOverlayView.layoutParams = param
    }

    private fun cropAndReturn() {
        // Yields the saved URI, or null when no bitmap is displayed or saving failed. Null shows
        // the toast and keeps the activity open.
        circularOverlayView.croppedArea.let { area ->
            (imageView.drawable as? BitmapDrawable)?.bitmap?.let { origin ->

                // 表示されている画像から選択箇所のみ切り取り
                val cropped = Bitmap.createBitmap(
                    area.width().toInt(),
                    area.height().toInt(),
                    Bitmap.Config.ARGB_8888
                ).also { bitmap ->
                    val source = Rect(
                        area.left.toInt(),
                        area.top.toInt(),
                        area.right.toInt(),
                        area.bottom.toInt()
                    )
                    // The source rectangle uses the area's coordinates directly as bitmap pixels,
                    // relying on setOverlaySize. The destination places the area at the new
                    // bitmap's origin at the same size, so nothing is scaled here.
                    val dest = Rect(
                        0,
                        0,
                        area.width().toInt(),
                        area.height().toInt()
                    )
                    // 切り取りした箇所をCanvasに描画
                    Canvas(bitmap).drawBitmap(origin, source, dest, null)
                }

                saveCroppedBitmap(this, cropped)
            }
        }?.also { result ->

            val intent = Intent().also { it.data = result }
            setResult(Activity.RESULT_OK, intent)
            finish()
        } ?: Toast.makeText(this, "画像の加工に失敗しました", Toast.LENGTH_SHORT).show()
    }
}
