/*
 * Supplies ViewPager pages, one per ContactDetails in the list, each an inflated image view whose
 * picture Glide loads from the item's imageUrl. instantiateItem adds the page to the container and
 * returns the view itself as the page key. That is why isViewFromObject compares by identity and
 * destroyItem casts the key back to a View to remove it.
 */
package com.galnofen.chiragtravelsco.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.model.ContactDetails;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    Context context;
    List<ContactDetails> banners;
    LayoutInflater inflater;

    public BannerPagerAdapter(Activity context, List<ContactDetails> banners) {
        this.context = context;
        this.banners = banners;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.ite_viewpager, container,
                false);
        final ImageView imageView = 
                (ImageView) view.findViewById(R.id.imageView1);
        ContactDetails banner = banners.get(position);
        Glide.with(context).load(banner.imageUrl)
                .into(imageView);

        // The page is inserted at index 0 of the container, and the returned view is the key later
        // passed to destroyItem.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
