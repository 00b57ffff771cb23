package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import flipboard.cn.R
import flipboard.service.FlapClient

/**
 * Asks for an article link to publish with a post. The link's preview (title and cover) is looked
 * up; the result carries a PublishDynamicsData under "result_intent_article" (just the link when
 * the preview fails).
 */
class AddArticleUrlActivity : FlipboardActivity() {

    override fun getPageName() = "add_article_url"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val urlView = EditText(this)
        urlView.hint = "http://"
        val confirmButton = Button(this)
        confirmButton.setText(R.string.ok)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(urlView)
        root.addView(confirmButton)
        setContentView(root)
        confirmButton.setOnClickListener {
            val url = urlView.text.toString().trim()
            if (url.isNotEmpty()) {
                FlapClient.getPreviewStatus(url).subscribe({
                    finishWith(if (it.result) PublishDynamicsData(sourceUrl = url, imageUrl = it.preview?.cover?.url, title = it.preview?.title) else PublishDynamicsData(sourceUrl = url))
                }, {
                    finishWith(PublishDynamicsData(sourceUrl = url))
                })
            }
        }
    }

    private fun finishWith(data: PublishDynamicsData) {
        setResult(Activity.RESULT_OK, Intent().putExtra("result_intent_article", data))
        finish()
    }
}
