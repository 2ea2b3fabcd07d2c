/*
 * Feeds a ViewPager with one page per entry of images, each page an inflated layout whose
 * ImageView shows that entry's drawable. instantiateItem adds the page to the pager and returns
 * the view itself as the page key. isViewFromObject checks that key by identity, and destroyItem
 * removes the page again. Tapping a page shows a toast naming its slide number.
 */
package com.drarevel.tecnostar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarevel.tecnostar.R;

public class ViewPagerAdapter extends PagerAdapter {


    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Its length sets the page count, so adding an entry adds a page.
     */
    private Integer [] images = {R.drawable.make_donation , R.drawable.make_donation , R.drawable.make_donation};

    public ViewPagerAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the addView call below attaches it to the pager.
        View view = layoutInflater.inflate(R.layout.custom_layout , null);


        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(images[position]);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every position from 2 up falls into the last branch and reports "Slide 3".
                if(position == 0){
                    Toast.makeText(context, "Slide 1 Clicked" , Toast.LENGTH_SHORT).show();
                }
                else if (position == 1 ){
                    Toast.makeText(context, "Slide 2 Clicked" , Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(context, "Slide 3 Clicked" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(view , 0);

        // The returned view is the key the pager later hands back to isViewFromObject and
        // destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        View view = (View) object;
        viewPager.removeView(view);
    }
}
