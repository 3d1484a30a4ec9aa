/*
 * A vertical, centered loading panel that starts a frame animation as soon as it is built and
 * shows progress text. Callers report progress through setPercentage, and reaching 100 swaps to a
 * check icon and completion text, then fades the whole view out.
 */
package jp.co.galrevik.vmapp.ar.internal.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.annotation.IntRange
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zaltador.cokeon.R

class LoadingIndicatorView(context: Context, set: AttributeSet? = null) : LinearLayout(context, set) {

  constructor(context: Context): this(context, null)

  init {
    LayoutInflater.from(context).inflate(R.layout.view_loading_indicator, this)
    orientation = LinearLayout.VERTICAL
    gravity = Gravity.CENTER_HORIZONTAL
  }

  /**
   * These lookups rely on the first init block having already inflated the layout, since Kotlin
   * runs initializers in declaration order.
   */
  private val indicatorImage: ImageView = findViewById<ImageView>(R.id.indicator)!!
  private val loadingStateText: TextView = findViewById<TextView>(R.id.loading_state)!!
  private val percentageText: TextView = findViewById<TextView>(R.id.percentage)!!

  init {
    startLoadingAnimation()
  }

  fun setPercentage(@IntRange(from = 0, to = 100) percentage: Int) {
    // Input is clamped, so -5 shows 0% and 130 counts as complete.
    val rate = when {
      percentage <= 0 -> 0
      percentage >= 100 -> 100
      else -> percentage
    }
    if (rate == 100) {
      showCompletion()
    } else {
      loadingStateText.text = context.getString(R.string.ar_loading)
      percentageText.text = "${rate}%"
    }
  }

  private fun startLoadingAnimation() {
    indicatorImage.setImageResource(R.drawable.animation_loading_content)
    (indicatorImage.drawable as AnimationDrawable).start()
  }

  private fun showCompletion() {
    indicatorImage.setImageResource(R.drawable.scan_icon_check)
    loadingStateText.text = context.getString(R.string.ar_complete)
    percentageText.visibility = View.GONE
    // The alpha fade waits 700 ms and lasts 300 ms, so the view becomes transparent but stays laid
    // out.
    ValueAnimator.ofFloat(1F, 0F).apply {
      startDelay = 500L + 200L
      duration = 300L
      addUpdateListener { alpha = it.animatedValue as Float }
    }.start()
  }
}
