/*
 * Builds its ListView in code and, on each onCreateView, makes one blocking HTTP call for
 * verticals.json on an io thread. VerticalsSectionsMapper turns the response into ConfigSection
 * entries, and on the main thread each becomes a Section. The sections list and the adapter's
 * titles are filled in the same order, so a row's position indexes its Section.
 */
package flipboard.gui.personal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import flipboard.activities.FlipboardPageFragment
import flipboard.io.NetworkManager
import flipboard.model.ConfigSection
import flipboard.service.FlapClient
import flipboard.service.Section
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The verticals page of the contents tabs: the verticals the server lists in verticals.json, one
 * row each by title; a tap opens that vertical's section.
 */
class VerticalsFragment : FlipboardPageFragment() {
    /**
     * Kept in step with the adapter's title strings; the click handler reads it by row position.
     */
    private val sections = ArrayList<Section>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = ListView(inflater.context)
        val adapter = ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, view, position, _ ->
            ActivityUtil.openSection(view.context, sections[position], "verticals")
        }
        // fromCallable defers the call until subscription, so execute() blocks on the io scheduler
        // rather than the main thread.
        Observable.fromCallable {
            NetworkManager.instance.client.newCall(Request.Builder().url(FlapClient.getServerBaseUrl() + "/verticals.json").build()).execute()
        }
            .map(VerticalsSectionsMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<List<ConfigSection>?>() {
                override fun onNext(verticals: List<ConfigSection>?) {
                    sections.clear()
                    // A null list from the mapper leaves both lists empty, so the old rows are
                    // cleared instead of kept.
                    verticals?.mapTo(sections) { Section(it) }
                    adapter.clear()
                    adapter.addAll(sections.map { it.title })
                }
            })
        return listView
    }
}
