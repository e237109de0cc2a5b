/*
 * Supplies ViewPager pages for a photo gallery, one per ContactDetails, each showing a position
 * counter and the item's image loaded by Glide from imageUrl. instantiateItem returns the inflated
 * view as the page key. isViewFromObject matches that key by identity, and destroyItem removes it
 * from the container.
 */
package com.galnofen.chiragtravelsco.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnofen.chiragtravelsco.R;
import com.galnofen.chiragtravelsco.model.ContactDetails;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    ImageView imageView;
    TextView countView;
    Context context;
    List<ContactDetails> banners;

    public PhotoPagerAdapter(Context context, List<ContactDetails> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View view = inflater.inflate(R.layout.viewpager_item, container,
                false);
        // imageView and countView are reassigned for each page, so these fields refer only to the
        // page built last.
        imageView = 
                (ImageView) view.findViewById(R.id.iv_pageImage);

        ContactDetails banner = banners.get(position);
        countView = (TextView) view.findViewById(R.id.tv_imgcount);

        // The counter is one-based, so position 1 of 5 images reads ' < 2 / 5 >   Images '.
        countView.setText(" < "+(position+1)+" / "+banners.size()+" >" + "   Images ");
        Glide.with(context).load(banner.imageUrl)
                .into(imageView);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is cast to RelativeLayout, so the viewpager_item layout's root must be a
        // RelativeLayout or removal throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
