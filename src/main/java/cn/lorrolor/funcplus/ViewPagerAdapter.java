/*
 * Supplies a ViewPager with pages from a list of already-built views. instantiateItem attaches the
 * view at a position to the container and returns that same view as the page key, so
 * isViewFromObject matches pages by identity, and destroyItem detaches the view again.
 */
package cn.lorrolor.funcplus;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 类名：ViewPagerAdapter（ViewPager的适配器）
 */
public class ViewPagerAdapter extends PagerAdapter
{
    //界面列表
    public List<View> views;

    public ViewPagerAdapter(List<View> views)
    {
        this.views = views;
    }

    //销毁position位置的界面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // A position past the end of the list has no view to remove, so it is skipped; with three
        // views left, index 3 returns here.
        if (position > views.size() - 1)
        {
            return;
        }
        container.removeView(views.get(position));
    }

    @Override
    public int getCount()
    {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        container.addView(views.get(position));
        return views.get(position);
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return (view == object);
    }
}
