/*
 * Home page of service projects. When its view is created, it reads a chosen city and coordinates
 * from the host activity's Intent, starts the image carousel, loads the service items and then
 * resolves the city. City resolution is a chain: getCityID shows a progress dialog, the city
 * callback stores the area ID and calls getRegion, and the region callback dismisses the dialog
 * and sets the city label. Picking a city in CityActivity returns through onActivityResult under
 * CITY_TYPE. The message icon follows UserProfile changes through an observer that lives from
 * onViewCreated to onDestroyView.
 */
package com.calraria.yndj.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.act.CityActivity;
import com.calraria.yndj.act.MessageActivity;
import com.calraria.yndj.act.ProjectInformationActivity;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.AreaResult;
import com.calraria.yndj.json.CityIdResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.ServiceItemsResult;
import com.calraria.yndj.model.ServiceItems;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.profile.UserProfile;
import com.calraria.yndj.profile.UserProfile.UserProfileObserver;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.ImageCycleView;
import com.calraria.yndj.widget.ImageCycleView.ImageCycleViewListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends BaseFragment implements OnClickListener
{
    /**
     * Request code for CityActivity, matched in onActivityResult.
     */
    public static final int CITY_TYPE = 10087;
    private AppProfile mAppProfile;
    private ImageCycleView mAdView;
    private ArrayList<String> mImageUrl = null;
    private ImageView newMessageTag;
    private UserProfile mUser;
    /**
     * Carousel images, copied into mImageUrl in onViewCreated.
     */
    private String [] imageUrls = {"http://images.example/test/image/gdqc/1451876710308.jpg","http://images.example/test/image/gdqc/1451876718257.jpg","http://images.example/test/image/gdqc/1451876724342.jpg"};
    private TextView tv_city;
    /**
     * Last city name returned by CityActivity; null until one comes back.
     */
    String cityName;
    /**
     * City name taken from the Intent; it decides the label set in the region callback.
     */
    String xuanZhongCityName;
    String lat;
    String lon;
    /**
     * Service items from the server, in server order. It stays null until the first successful
     * response, and onClick reads fixed positions from it.
     */
    private List<ServiceItems> datas;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.fragment_project, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAppProfile = AppProfile.getInstance(getActivity());
        // Each extra is null when the Intent lacks it.
        Intent intent= getActivity().getIntent();   //获取所在activity的intent
        xuanZhongCityName=intent.getStringExtra("cityname");
        lat=intent.getStringExtra("lat");
        lon=intent.getStringExtra("lon");

        view.findViewById(R.id.img_project_cuinai).setOnClickListener(this);
        view.findViewById(R.id.img_project_kainai).setOnClickListener(this);
        view.findViewById(R.id.img_project_huinai).setOnClickListener(this);
        view.findViewById(R.id.img_project_zhuinai).setOnClickListener(this);
        view.findViewById(R.id.img_project_ruxian).setOnClickListener(this);
        view.findViewById(R.id.ly_city).setOnClickListener(this);
        newMessageTag = (ImageView)view.findViewById(R.id.img_message);
        newMessageTag.setOnClickListener(this);
        mAdView = (ImageCycleView)view.findViewById(R.id.ad_view);
        tv_city = (TextView)view.findViewById(R.id.tv_city);
        mUser = UserProfile.getInstance(getActivity().getApplicationContext());
        // Keeps the message icon in step with profile changes, until onDestroyView removes it.
        mUser.registerObserver(userProfileObserver);

        mImageUrl = new ArrayList<String>();
        for(int i = 0; i < imageUrls.length; i ++){
            mImageUrl.add( imageUrls[i]);
        }
        /**
         * 单击响应
         */
        mAdView.setImageResources(mImageUrl, mAdCycleViewListener);

        getServiceItems();
        // Only lon is checked. Without a "lon" extra, the coordinates saved in AppProfile are
        // used. Otherwise the Intent's lat and lon are sent, even if lat is null.
        if (lon==null){
            getCityID(mAppProfile.getLat(), mAppProfile.getLon());
        }else {
            getCityID(lat, lon);
        }

    }

    private void getServiceItems() {
        HttpEngine.getInstance().enqueue(API.serviceItems(), item);
    }

    private void getCityID(String lat, String lon){
        // The same dialog stays up through both the city and region requests. It is dismissed by
        // the region result or by any failure or unsuccessful result in the chain.
        getDialogHelper().showProgressDialog("正在加载中...", false);
        HttpEngine.getInstance().enqueue(API.cityID(lat, lon), city);
    }

    private void getRegion(int id){
        getDialogHelper().showProgressDialog("正在加载中...", false);
        HttpEngine.getInstance().enqueue(API.getRegion(id), region);
    }
    /**
     * 轮播图
     */
    private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {

        }
    };


    private RequestCallback<ServiceItemsResult> item = new RequestCallback<ServiceItemsResult>() {

        @Override
        public ServiceItemsResult onResponseInBackground(String response, Object requestId)
                throws Exception
        {
            return Json.parse(response, ServiceItemsResult.class);
        }

        @Override
        public void onResult(ServiceItemsResult result, Object requestId)
        {
            // Besides keeping the items, this refreshes the message icon. It is the same check the
            // profile observer makes.
            if (result != null && result.isResultSuccess()) {
                datas=result.datas;
                if(mUser.haveNewMessage(false)){
                    newMessageTag.setImageResource(R.drawable.icon_chat_prompt);
                }else{
                    newMessageTag.setImageResource(R.drawable.icon_chat_nor);
                }
            }
        }

        @Override
        public void onFailure(IOException exception, Object requestId)
        {
            // Nothing to show once the page has been left.
            if (getActivity() == null) return;
            // Dismisses the shared progress dialog, which may be the one shown by getCityID. It
            // also shows a request-failed toast.
            getDialogHelper().dismissProgressDialog();
            Utils.toastReqeustBad(getActivity());
        }

    };


    private UserProfileObserver userProfileObserver = new UserProfileObserver(){

        @Override
        public void onUserProfileChanged(UserProfile user, String attrKey)
        {
            if(mUser.haveNewMessage(false)){
                newMessageTag.setImageResource(R.drawable.icon_chat_prompt);
            }else{
                newMessageTag.setImageResource(R.drawable.icon_chat_nor);
            }
        }
    };

    private RequestCallback<CityIdResult> city = new RequestCallback<CityIdResult>() {
        @Override
        public CityIdResult onResponseInBackground(String response, Object requestId) throws Exception
        {

            return Json.parse(response, CityIdResult.class);
        }

        @Override
        public void onResult(CityIdResult result, Object requestId)
        {
            // A detached fragment has no activity, so getDialogHelper would fail. The result is
            // dropped instead.
            if (getActivity() == null) return;
            if (result != null && result.isResultSuccess()) {
                // The area ID is saved and then used for the region request. The dialog stays up
                // until that request ends.
                mAppProfile.setCityID(result.getArea().getAreaId());
                getRegion(result.getArea().getAreaId());
            }
            else {
                /** 获取失败 **/
                getDialogHelper().dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(IOException exception, Object requestId)
        {
            if (getActivity() == null) return;
            getDialogHelper().dismissProgressDialog();
        }

    };

    private RequestCallback<AreaResult> region = new RequestCallback<AreaResult>() {
        @Override
        public AreaResult onResponseInBackground(String response, Object requestId) throws Exception
        {
            // The raw response is stored before parsing, so it is saved even when parsing throws.
            mAppProfile.setArea(response);
            System.out.println("diqu"+response);
            return Json.parse(response, AreaResult.class);
        }

        @Override
        public void onResult(AreaResult result, Object requestId)
        {
            if (getActivity() == null) return;
            if (result != null && result.isResultSuccess()) {
                getDialogHelper().dismissProgressDialog();
                mAppProfile.getArea();
                // The label prefers the city from the Intent over the located city. Without a
                // "cityname" extra, it shows the current city name that LocationProvider stored.
                // Both profile names then take the label's text.
                if(xuanZhongCityName==null){
                    tv_city.setText(mAppProfile.getDangQianCityName());
                    mAppProfile.setHomeName(mAppProfile.getDangQianCityName());
                }else{
                    tv_city.setText(xuanZhongCityName);
                    mAppProfile.setHomeName(xuanZhongCityName);
                }
                mAppProfile.setJuLiCityName(tv_city.getText().toString());



            }
            else {
                /** 获取失败 **/
                getDialogHelper().dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(IOException exception, Object requestId)
        {
            if (getActivity() == null) return;
            getDialogHelper().dismissProgressDialog();
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used. For CITY_TYPE the label and home name take cityName,
        // which is still null if no name has ever come back.
        if (resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    // getString returns null when the key is absent. The null check then
                    // fails and cityName keeps its previous value.
                    String name = bundle.getString("cityname");
                    if (name != null)
                    {
                        cityName = name;
                    }
                }
            }
            switch (requestCode)
            {
                case CITY_TYPE:
                    tv_city.setText(cityName);
                    mAppProfile.setHomeName(cityName);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ly_city:
               goCity();
                break;
            case R.id.img_message:
                goMessage();
                break;
            // Each image maps to a fixed position in datas: kainai 0, cuinai 1, zhuinai 2, huinai
            // 3, ruxian 4. So datas needs at least five items.
            case R.id.img_project_cuinai:
                if (datas!=null){
                    setServiceId(datas.get(1).getServiceId());
                }
                break;
            case R.id.img_project_kainai:
                if (datas!=null){
                    setServiceId(datas.get(0).getServiceId());
                }
                break;
            case R.id.img_project_huinai:
                if (datas!=null){
                    setServiceId(datas.get(3).getServiceId());
                }
                break;
            case R.id.img_project_zhuinai:
                if (datas!=null){
                    setServiceId(datas.get(2).getServiceId());
                }
                break;
            case R.id.img_project_ruxian:
                if (datas!=null){
                    setServiceId(datas.get(4).getServiceId());
                }
                break;
        }
    }

    private void setServiceId(int serviceId){
        Intent intent = new Intent();
        // The service ID travels as the "type" extra to ProjectInformationActivity.
        intent.putExtra("type", serviceId);
        intent.setClass(getActivity(), ProjectInformationActivity.class);
        startActivity(intent);
    }

    private void goCity(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), CityActivity.class);
        startActivityForResult(intent, CITY_TYPE);
    }

    private void goMessage(){
        /** 消息*/
        Intent intent = new Intent();
        intent.setClass(getActivity(), MessageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The carousel runs only while the fragment is resumed. onPause, onStop and onDestroy each
        // pause it.
        mAdView.startImageCycle();
    }

    /**
     * 暂停轮播控件
     */
    @Override
    public void onPause() {
        super.onPause();
        mAdView.pushImageCycle();
    }

    /**
     * 暂停轮播控件
     */
    @Override
    public void onStop() {
        super.onStop();
        mAdView.pushImageCycle();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer added in onViewCreated, so profile changes no longer reach
        // newMessageTag.
        mUser.unregisterObserver(userProfileObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdView.pushImageCycle();
    }
}
