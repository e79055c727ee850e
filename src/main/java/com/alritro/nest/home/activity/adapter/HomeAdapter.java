/*
 * Feeds a RecyclerView home page from a list of HomeDataBean, where each bean's type field selects
 * the row's layout and binding. onCreateViewHolder inflates a layout for the ad, divider, nearby
 * and park-style types, and ViewHolder looks up the title and two grids for the five service-like
 * types. onBindViewHolder casts the bean's object to ParkServiceBean and gives one or both grids a
 * new ParkServiceTopAdapter, with a layout specific to the type. The list passed to the
 * constructor is read directly, so changes to it are shown only after the adapter is notified.
 */
package com.alritro.nest.home.activity.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.nest.home.bean.HomeDataBean;
import com.alritro.nest.home.bean.ParkServiceBean;
import com.alritro.nest.view.HomeGridView;
import com.alritro.park.R;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder>{
	
	/**
	 * These constants are the values expected in HomeDataBean.type and are returned unchanged as
	 * view types.
	 */
	public static final int TYPE_GONGGAO = 0;
	public static final int TYPE_PARK_SERVICE = 1;
	public static final int TYPE_AD = 2;
	public static final int TYPE_PARK_OFFICE = 3;
	public static final int TYPE_WUYE_SERVICE = 4;
	public static final int TYPE_PARK_ACTIVITY = 5;
	public static final int TYPE_NEARBY = 6;
	public static final int TYPE_DIV = 7;
	public static final int TYPE_HEADER= 8;
	
	private List<HomeDataBean> beans;
	private Activity context;
	
	public HomeAdapter( Activity context , List<HomeDataBean> beans) {
		this.context = context;
		this.beans = beans;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		public HomeGridView gridView1;
		public HomeGridView gridView2;
		public TextView tv_title;
		/**
		 * Only the five listed types look up the title and grids; for other types these fields
		 * stay null. The nearby layout must provide the same ids as the park service layout.
		 */
		public ViewHolder( View itemView , int type) {
			super(itemView);
			switch( type ) {
			case TYPE_PARK_SERVICE:
			case TYPE_PARK_OFFICE:
			case TYPE_NEARBY:
			case TYPE_PARK_ACTIVITY:
			case TYPE_WUYE_SERVICE:
				tv_title = (TextView) itemView.findViewById( R.id.tv_title );
				gridView1 = (HomeGridView) itemView.findViewById( R.id.park_service_gv1 );
				gridView2 = (HomeGridView) itemView.findViewById( R.id.park_service_gv2 );
				break;
				
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
		
		View root = null;
		// TYPE_PARK_SERVICE, TYPE_PARK_ACTIVITY, TYPE_PARK_OFFICE and TYPE_WUYE_SERVICE share one
		// row layout; the type only changes how the grids are filled.
		switch( viewType ) {
		case TYPE_AD :
			root = LayoutInflater.from( context ).inflate( R.layout.item_home_ad, parent, false );
			break;
		case TYPE_DIV:
			root = LayoutInflater.from( context ).inflate( R.layout.item_home_div, parent, false );
			break;
		case TYPE_NEARBY:
			root = LayoutInflater.from( context ).inflate( R.layout.item_home_nearby, parent , false );
			break;
		case TYPE_PARK_SERVICE:	
		case TYPE_PARK_ACTIVITY:
		case TYPE_PARK_OFFICE:
		case TYPE_WUYE_SERVICE:
			root = LayoutInflater.from( context ).inflate( R.layout.item_home_park_service, parent , false );
			break;
		}
		return new ViewHolder( root , viewType );
	}

	@Override
	public void onBindViewHolder( ViewHolder holder, int position) {
		// The view type comes from the bean at this position, so it always matches the holder
		// built in onCreateViewHolder.
		int type = getItemViewType( position );
		switch( type ) {
		case TYPE_PARK_SERVICE : 
			// For service-like types the bean's object must be a ParkServiceBean, or this cast
			// throws.
			ParkServiceBean bean = (ParkServiceBean) beans.get( position ).object;
			// Only the park service row fills both grids, using topBeens for the upper grid and
			// bottomBeens for the lower one. Office and property rows fill gridView1; activity and
			// nearby rows fill gridView2.
			holder.gridView1.setAdapter( new ParkServiceTopAdapter( context , R.layout.item_home_park_service_4 , bean.topBeens  ) );
			holder.gridView2.setAdapter( new ParkServiceTopAdapter( context , R.layout.item_home_park_service_2 , bean.bottomBeens) );
			holder.tv_title.setText(bean.title);
			break;
		case TYPE_PARK_OFFICE :
			ParkServiceBean bean_office = (ParkServiceBean) beans.get( position ).object;
			holder.gridView1.setAdapter( new ParkServiceTopAdapter( context , R.layout.item_home_park_office_4 , bean_office.topBeens  ) );
			holder.tv_title.setText(bean_office.title);
			break;
		case TYPE_WUYE_SERVICE :
			ParkServiceBean bean_wuye = (ParkServiceBean) beans.get( position ).object;
			holder.gridView1.setAdapter( new ParkServiceTopAdapter( context, R.layout.item_home_wuye_service_4 , bean_wuye.topBeens ) );
			holder.tv_title.setText(bean_wuye.title);
			break;
		case TYPE_PARK_ACTIVITY :
			ParkServiceBean bean_activity = (ParkServiceBean) beans.get( position ).object;
			// The activity row puts its topBeens list into the lower grid.
			holder.gridView2.setAdapter( new ParkServiceTopAdapter( context, R.layout.item_home_park_activity_2 , bean_activity.topBeens ) );
			holder.tv_title.setText(bean_activity.title);
			break;
		case TYPE_NEARBY :
			ParkServiceBean bean_nearby = (ParkServiceBean) beans.get( position ).object;
			holder.gridView2.setAdapter( new ParkServiceTopAdapter( context, R.layout.item_home_nearby_2 , bean_nearby.topBeens ) );
			holder.tv_title.setText(bean_nearby.title);
		}
		
	}
	
	@Override
	public int getItemViewType(int position) {
		// A bean's type must be one of the TYPE_ constants above.
		return beans.get( position ).type;
	}

	@Override
	public int getItemCount() {
		
		// A null list is treated as empty, so an adapter built with null shows no rows.
		return beans != null ? beans.size() : 0;
	}

}
