/*
 * Shows the description of one FlowerDataItem full screen, with a back button. newInstance stores
 * the item in the arguments bundle under keyStory, and onInit reads it back from there to fill
 * tvStory, so the fragment must be built through newInstance for any story text to appear.
 */
package com.pelritro.taoyuanshenghuo.game.fragment.check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.dreamlin.base.ui.BaseFragment
import com.dreamlin.common.AlienScreeUtils
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.FragmentStoryBinding
import com.pelritro.taoyuanshenghuo.game.model.FlowerDataItem

class FragmentStory: BaseFragment<FragmentStoryBinding>() {

    override fun onViewClick(view: View?) {
        // Only the toolbar back button is handled here; clicks from any other view are ignored.
        if (view?.id == R.id.iv_back) {
            close()
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentStoryBinding {
        return FragmentStoryBinding.inflate(inflater, container, false)
    }

    override fun onInit() {
        getBinding()?.run {
            activity?.let {
                // Keep the back button below the status bar
                val lp = toolbar.ivBack.layoutParams as? ConstraintLayout.LayoutParams
                lp?.topMargin = AlienScreeUtils.getStatusBarHeight(it)
                toolbar.ivBack.layoutParams = lp
            }
            toolbar.ivBack.setOnClickListener(this@FragmentStory)
            toolbar.clToolbar.setBackgroundResource(R.drawable.shape_toolbar_bg)
            // A missing argument, or one that is not a FlowerDataItem, gives null, and tvStory
            // then keeps its layout text.
            val flowerDataItem = arguments?.getSerializable(keyStory) as? FlowerDataItem
            flowerDataItem?.let {
                tvStory.text = it.description
            }
        }
    }

    companion object {

        fun newInstance(item: FlowerDataItem): FragmentStory {
            return FragmentStory().apply {
                val bundle = Bundle()
                bundle.putSerializable(keyStory, item)
                arguments = bundle
            }
        }

        /**
         * newInstance and onInit both use this key, so the item is written and read under the same
         * name.
         */
        private const val keyStory = "keyStory"
    }
}
