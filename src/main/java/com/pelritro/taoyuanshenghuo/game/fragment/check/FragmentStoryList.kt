/*
 * Lists flower story titles and opens a FragmentStory for the one tapped. onInit parses story.json
 * from assets into flowerData with Gson and hands it to a BaseAdapter. onBindItem writes each
 * row's position into the row's tag, and onViewClick reads that tag back to index into flowerData.
 */
package com.pelritro.taoyuanshenghuo.game.fragment.check

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.base.adapter.BaseAdapter
import com.android.base.view.radius.RadiusTextView
import com.dreamlin.base.ui.BaseFragment
import com.google.gson.Gson
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.FragmentStoryListBinding
import com.pelritro.taoyuanshenghuo.game.model.FlowerData
import com.pelritro.taoyuanshenghuo.game.model.FlowerDataItem

class FragmentStoryList: BaseFragment<FragmentStoryListBinding>(), BaseAdapter.OnItemBindListener<FlowerDataItem> {

    private var flowerData: FlowerData? = null
    private lateinit var adapter: BaseAdapter<FlowerDataItem>

    override fun onViewClick(view: View?) {
        // Taps before the data has loaded, or on views without an Int tag, do nothing.
        val data = flowerData ?: return
        val position = view?.tag as? Int ?: return
        navigate(FragmentStory.newInstance(data[position]))
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentStoryListBinding {
        return FragmentStoryListBinding.inflate(inflater, container, false)
    }

    override fun onBindItem(holder: BaseAdapter.BaseViewHolder<FlowerDataItem>, bean: FlowerDataItem) {
        val btnStory = holder.itemView as? RadiusTextView

        btnStory?.text = bean.name

        // This is the position at bind time; onViewClick uses it as the index into flowerData.
        holder.itemView.tag = holder.layoutPosition
        holder.itemView.setOnClickListener(this)
    }

    override fun onInit() {
        context?.let {
            // The file is read synchronously, so flowerData is set before the adapter below is
            // built; without a context, flowerData stays null.
            val input = it.assets.open("story.json")
            // use closes the stream after reading, and Kotlin's String(ByteArray) decodes the
            // bytes as UTF-8.
            val text = input.use { s -> String(s.readBytes()) }
            flowerData = Gson().fromJson(text, FlowerData::class.java)
        }
        getBinding()?.run {
            rvItems.setHasFixedSize(true)
            rvItems.layoutManager = LinearLayoutManager(context)
            adapter = BaseAdapter(R.layout.part_btn_story, flowerData)
            adapter.setOnItemBindListener(this@FragmentStoryList)
            rvItems.adapter = adapter
        }
    }
}
