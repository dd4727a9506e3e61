/*
 * Shows a grid of exchangeable products with the user's balance, and lets a product's exchange
 * button through only if the address, balance and stock checks pass. onInit sets up the toolbar
 * and a two-column grid, then requests the product list. The success callback stores the balance,
 * draws it into tvBalance and replaces productList. onResume asks AddressRepository for the saved
 * address and sets the shared addressFilled flag, which onViewClick checks before the other
 * product rules. Prices and the balance share decimalFormat and are shown scaled down by four
 * decimal places.
 */
package com.pelritro.taoyuanshenghuo.game.fragment.exchange

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import network.ResultCallback

import com.android.base.adapter.BaseAdapter
import com.android.base.utils.SpanUtils
import com.dreamlin.base.ui.BaseFragment
import com.dreamlin.common.AlienScreeUtils
import com.dreamlin.widget.ItemSpaceDecoration
import com.pelritro.taoyuanshenghuo.R
import com.pelritro.taoyuanshenghuo.databinding.FragmentExchangeBinding
import com.pelritro.taoyuanshenghuo.game.model.ExchangeList
import com.pelritro.taoyuanshenghuo.game.model.ExchangeProduct
import com.pelritro.taoyuanshenghuo.game.model.VmAddress
import com.pelritro.taoyuanshenghuo.game.overlay.OverlayFillAddress

import java.math.RoundingMode
import java.text.DecimalFormat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import service.AddressRepository
import service.ExchangeRepository

import util.ToastUtil

class FragmentExchange: BaseFragment<FragmentExchangeBinding>() {

    /**
     * Raw balance from the list response; it is compared directly with unscaled product prices.
     */
    private var balance = 0
    private val productList = mutableListOf<ExchangeProduct>()
    private lateinit var adapter: BaseAdapter<ExchangeProduct>
    /**
     * Truncates to one decimal place, e.g. 1.29 formats as 1.2 rather than 1.3.
     */
    private val decimalFormat = DecimalFormat("#.#").apply {
        roundingMode = RoundingMode.DOWN
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                close()
                return
            }
            R.id.btnAddr -> {
                navigate(OverlayFillAddress())
                return
            }
        }
        // Product buttons carry their adapter position as a tag; stale or non-Int tags stop here.
        val position = view?.tag as? Int ?: return
        if (position < 0 || productList.size <= position) {
            return
        }
        // Checks run in order (address, then balance, then stock), so only the first one that
        // fails shows a toast.
        if (!addressFilled) {
            ToastUtil.show("请先填写收货地址再兑换实物哦~")
            return
        }
        // A product with no price counts as free.
        val spend = productList[position].price ?: 0
        if (spend > balance) {
            ToastUtil.show("红包余额不足，快去完成订单赚钱吧~")
            return
        }
        if (!productList[position].showTaa) {
            ToastUtil.show("暂时缺货，看看别的实物吧~")
            return
        }
        // Once every check passes, the item is marked out of stock and rebound, so a second tap on
        // it gets the out-of-stock toast above instead.
        ToastUtil.show("该商品缺货中，请耐心等待~")
        productList[position].showTaa = false
        adapter.notifyItemChanged(position)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentExchangeBinding {
        return FragmentExchangeBinding.inflate(inflater, container, false)
    }

    override fun onInit() {
        getBinding()?.run {
            activity?.let {
                // Keep the back button below the status bar
                val lp = toolbar.ivBack.layoutParams as? ConstraintLayout.LayoutParams
                lp?.topMargin = AlienScreeUtils.getStatusBarHeight(it)
                toolbar.ivBack.layoutParams = lp
            }
            toolbar.tvTitle.text = "兑换实物"
            toolbar.ivBack.setOnClickListener(this@FragmentExchange)
            btnAddr.setOnClickListener(this@FragmentExchange)

            val layoutManager = GridLayoutManager(context, 2)
            rvItems.layoutManager = layoutManager
            // Leaves a 10dp gap between cells of the two-column grid.
            rvItems.addItemDecoration(ItemSpaceDecoration(dp2px(10).toInt(), 2))
            rvItems.setHasFixedSize(true)
            adapter = BaseAdapter(R.layout.part_exchange, productList)
            adapter.setOnItemBindListener(object : BaseAdapter.OnItemBindListener<ExchangeProduct> {
                override fun onBindItem(holder: BaseAdapter.BaseViewHolder<ExchangeProduct>, bean: ExchangeProduct) {
                    val imageView = holder.getView(R.id.iv) as ImageView
                    val exchangeTV = holder.getView(R.id.ivExchange) as ImageView
                    // Only the exchange button is clickable; its tag is the index that onViewClick
                    // reads from productList.
                    exchangeTV.tag = holder.layoutPosition
                    exchangeTV.setOnClickListener(this@FragmentExchange)
                    bean.picUrl?.let {
                        Glide.with(this@FragmentExchange)
                            .load(it)
                            .transform(RoundedCorners(dp2px(5).toInt()))
                            .placeholder(R.drawable.placeholder_bg)
                            .into(imageView)
                    }
                    bean.desc?.let {
                        holder.setText(R.id.tvDesc, it)
                    }
                    bean.price?.let {
                        // For example, price 12345 becomes 1.2345 after movePointLeft(4) and shows
                        // as 1.2元.
                        holder.setText(R.id.tvPrice, decimalFormat.format(it.toBigDecimal().movePointLeft(4)) + "元")
                    }
                }
            })
            rvItems.adapter = adapter
        }
        ExchangeRepository.getExchangeList().subscribe(object : ResultCallback<ExchangeList>(getDisposables()) {
            @SuppressLint("NotifyDataSetChanged")
            override fun onSuccess(t: ExchangeList?) {
                // A null body leaves balance at 0 and the grid unchanged.
                t ?: return
                t.gold?.let {
                    balance = it
                    getBinding()?.run {
                        val spanUtil = SpanUtils.with(tvBalance)
                        spanUtil.append("红包余额：")
                        spanUtil.appendImage(R.drawable.ic_star, 2)
                        spanUtil.append(" ${decimalFormat.format(balance.toBigDecimal().movePointLeft(4))}元")
                        spanUtil.create()
                    }
                }
                t.productList?.let { productList ->
                    this@FragmentExchange.productList.clear()
                    this@FragmentExchange.productList.addAll(productList)
                    // The whole list is replaced, so every row is rebound.
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so addressFilled is recomputed whenever the fragment becomes
        // visible again.
        AddressRepository.getAddress().subscribe(object : ResultCallback<VmAddress>(getDisposables()) {
            override fun onSuccess(t: VmAddress) {
                t.run {
                    // All four fields must be non-empty for a tap to pass the address check.
                    addressFilled = !city.isNullOrEmpty() &&
                            !detail.isNullOrEmpty() &&
                            !name.isNullOrEmpty() &&
                            !phone.isNullOrEmpty()
                }
            }
        })
    }

    companion object {
        /**
         * The flag lives in the companion, so it is shared by all FragmentExchange instances and
         * keeps its value across them until the next address response.
         */
        var addressFilled = false
    }
}
