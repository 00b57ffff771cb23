/*
 * Lets the user pick or create a tag by typing a search term, and returns the chosen tag to the
 * calling activity as a "result_intent_tag" extra with RESULT_OK. Each text change in the search
 * box calls fetchData. For blank input, fetchData reuses the cached trending list; otherwise it
 * asks FlapClient.keywordSearch2 and rebuilds the shared tags list that the adapter displays. The
 * adapter's first callback finishes with an existing tag, while its second goes through
 * createKeyword, which finishes only after the server accepts the tag. query holds the latest
 * typed text so that late responses can be dropped.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.gui.seartchtag.SearchTagAdapter
import flipboard.service.FlapClient
import flipboard.toolbox.AndroidUtil
import flipboard.util.hide
import flipboard.util.invisible
import flipboard.util.isNotEmpty
import flipboard.util.runDelayed
import flipboard.util.show

class SearchTagActivity : FlipboardActivity(){
    companion object {

    }

    /**
     * Backing list handed to the adapter; fetchData clears and refills it in place and then calls
     * notifyDataSetChanged, so it is mutated rather than replaced.
     */
    private val tags = ArrayList<String>()
    /**
     * The first callback returns an existing tag at once; the second accepts only lengths 3 to 15
     * inclusive, so "ab" gets a failure toast while "abc" is sent to createKeyword.
     */
    private val adapter = SearchTagAdapter(tags, { tag ->
        val intent = Intent()
        intent.putExtra("result_intent_tag", tag)
        setResult(Activity.RESULT_OK, intent)
        AndroidUtil.hideKeyboard(this)
        finish()
    }, { tag ->
        if (tag.length in 3..15) {
            AndroidUtil.hideKeyboard(this)
            createKeyword(tag)
        } else {
            FLToast.showFailureToast(this, "长度应为3-15个字")
        }
    })
    /**
     * Cache of the last blank-query response, marker entry included; once it is filled, blank
     * input is served from it without a new request.
     */
    private val trendingTags = ArrayList<String>()
    private var query = ""
    /**
     * Read from the launching intent in onCreate, and empty when the extra is absent.
     */
    private var navFrom = ""

    /**
     * On success the result carries the server's it.q rather than the typed text. A refusal shows
     * the server's message or a fixed fallback toast, and a failed request shows a generic failure
     * toast; in both failure cases the activity stays open.
     */
    fun createKeyword(tag: String) {
        FlapClient.createKeyword2(tag)
                .subscribe({
                    if (it.success) {
                        val intent = Intent()
                        intent.putExtra("result_intent_tag", it.q)
                        setResult(Activity.RESULT_OK, intent)
                        AndroidUtil.hideKeyboard(this)
                        finish()
                    } else {
                        FLToast.showFailureToast(this, if (TextUtils.isEmpty(it.displayMessage)) "抱歉，该标签未通过审核" else it.displayMessage)
                    }
                },{
                    FLToast.showFailureToast(this, "创建标签失败，请稍后重试")
                })
    }

    /**
     * b is the text to search for, and blank means the trending list; a blank b with an empty
     * cache still goes to the server.
     */
    private fun fetchData(b: String?) {

        if (b.isNullOrBlank() && trendingTags.isNotEmpty()) {
            findViewById<TextView>(R.id.empty_text).hide()
            tags.clear()
            tags.addAll(trendingTags)
            adapter.notifyDataSetChanged()
        } else {
            FlapClient.keywordSearch2(b)
                    .doOnSubscribe {
                    }
                    .subscribe({
                        // A response is applied only if it belongs to the current text, that is b
                        // equals query or both are blank; for example, typing "ab" then "abc" sets
                        // query to "abc", so the "ab" response is discarded.
                        if (!(b.isNullOrBlank() && query.isBlank()) && b != query) {
                            return@subscribe
                        }
                        if (it.success) {
                            tags.clear()
                            if (b.isNullOrBlank()) {
                                findViewById<TextView>(R.id.empty_text).hide()
                                trendingTags.clear()
                                // 给一个对应的item
                                trendingTags.add("recent_trending_title")
                                trendingTags.addAll(it.trending)
                                tags.addAll(trendingTags)
                                adapter.notifyDataSetChanged()
                            } else {
                                // 结果中不包含当前搜索词时，给出创建的特殊item
                                if (!it.q.contains(b)) {
                                    findViewById<TextView>(R.id.empty_text).hide()
                                    // This prefixed entry carrying the typed text is added before
                                    // the server's matches, so it appears first in the list.
                                    tags.add("user_create#$b")
                                    adapter.notifyDataSetChanged()
                                }
                                if (it.q.isNotEmpty()) {
                                    findViewById<TextView>(R.id.empty_text).hide()
                                    tags.addAll(it.q)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }, {

                    })
        }
    }

    override fun onBackPressed() {
        // Back first clears a non-empty search box, which through the text watcher reloads the
        // trending list; only a blank box lets the activity close.
        if (findViewById<EditText>(R.id.et_search_text).text.isNullOrBlank()) {
            super.onBackPressed()
        } else {
            findViewById<EditText>(R.id.et_search_text).text.clear()
        }
    }

    override fun getPageName(): String {
        return "SearchTagActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_search_tag)
        navFrom = intent.getStringExtra("intent_nav_from") ?: ""
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_search_tag).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_search_tag).adapter = adapter
        findViewById<EditText>(R.id.et_search_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit starts its own request; responses for text that is no longer the
                // current query are ignored.
                query = s.toString()
                if (s.toString().isNotBlank()) {
                    findViewById<ImageView>(R.id.iv_delete_edit).show()
                    fetchData(s.toString())
                } else {
                    findViewById<ImageView>(R.id.iv_delete_edit).invisible()
                    findViewById<EditText>(R.id.et_search_text).requestFocus()
                    AndroidUtil.showKeyboard(this@SearchTagActivity, findViewById<EditText>(R.id.et_search_text), 0)
                    // Blank input shows the trending tags again and keeps focus and keyboard on
                    // the search box.
                    fetchData("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<ImageView>(R.id.iv_delete_edit).setOnClickListener {
            findViewById<EditText>(R.id.et_search_text).text.clear()
        }

        // Cancel reuses the back logic, so it clears typed text before it closes.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onBackPressed()
        }
        runDelayed(100L) {
            findViewById<EditText>(R.id.et_search_text).requestFocus()
            AndroidUtil.showKeyboard(this, findViewById<EditText>(R.id.et_search_text), 0)
        }
        // Initial load: with the cache still empty this requests the trending list, and since
        // query is still "" the blank-match rule lets the response through.
        fetchData("")
    }

}
