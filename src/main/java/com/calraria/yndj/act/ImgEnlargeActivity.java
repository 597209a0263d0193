/*
 * Shows one image from a URL passed in the "imgurl" intent extra, and closes when the image itself
 * or a navigation item is tapped.
 */
package com.calraria.yndj.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calraria.yndj.R;
import com.calraria.yndj.utils.ImageUtility;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

public class ImgEnlargeActivity extends BaseNavActivity implements View.OnClickListener{
    private ImageView img;
    String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgenlarge);
        NavigationBar nb = getNavigationBar();
        nb.addFromLeft(NavItems.back);
        nb.setTitle("认证资格");
        imgUrl = getIntent().getStringExtra("imgurl");
        img = (ImageView) findView(R.id.img_enlarge);
        img.setOnClickListener(this);
        ImageUtility.loadImage(img, imgUrl);
    }

    @Override
    public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        // Back is the only nav item added, so any item closes the screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_enlarge:
            finish();
            break;
        default:
            break;
        }
    }
}
