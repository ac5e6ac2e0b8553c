/*
 * Fills a RecyclerView with registered speeding fines read from RadarDetectorEngine. reloadFines
 * copies the engine's current list into fines, switches the owning PrefRegisteredFinesListFragment
 * between its summary and its buttons by the engine's total count, and then refreshes the view.
 * Each reload mode method first asks the engine to reload under that mode and remembers it in
 * reloadMode, which removeFineAt reuses. An inner holder binds each row: it formats the excess
 * speed, opens the fine on the map when tapped, and offers show or delete through an action sheet.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.common.BindableViewHolder;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.util.ActionSheet;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

public class PrefRegisteredFinesListAdapter extends RecyclerView.Adapter {

	private Activity activity;
	private CommonNavRecyclerFragment fragment;
	/**
	 * Snapshot of the engine's fines, rebuilt from scratch by reloadFines; row positions index
	 * straight into it.
	 */
	private List fines = new ArrayList<>();
	/**
	 * Last mode passed to nativeReloadRegisteredFines. It is -1 before any mode is chosen and
	 * after clearing, and removeFineAt reloads with it.
	 */
	private int reloadMode;

	class ViewHolderWrapper extends RecyclerView.ViewHolder {
		private final int mKind;
		@NonNull
		private final BindableViewHolder mHolder;

		ViewHolderWrapper(ViewGroup parent, int viewType) {
			super(createItemView(parent, viewType));
			mKind = viewType;
			// Every row gets the same holder class, since getItemViewType always returns 0.
			mHolder = new CategoryBlackListHazardViewHolder(this.itemView);
		}

		void bind(int position) {
			int type = PrefRegisteredFinesListAdapter.this.getItemViewType(position);
			mHolder.bind(fines.get(position), position);
		}
	}

	public PrefRegisteredFinesListAdapter(CommonNavRecyclerFragment fragment) {
		this.fragment= fragment;
		this.activity = fragment.getActivity();
		reloadMode = -1;
	}

	@Override
	public int getItemCount() {
		return fines.size();
	}

	public void bindItem(ViewHolderWrapper holder, int position) {
		// The background is resolved from the theme on each bind, so recycled rows follow the
		// current theme.
		holder.itemView.setBackgroundColor(ThemeUtils.resolveThemeColor(fragment.getContext(), R.attr.cellBackground));
		holder.bind(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ViewHolderWrapper) holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public ViewHolderWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolderWrapper(parent, viewType);
	}

	/**
	 * Creates new list item view.
	 *
	 * @param parent List parent view.
	 * @param mode List item view type.
	 * @return new list item view.
	 */
	private View createItemView(ViewGroup parent, int mode) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(R.layout.itm_registered_fine, null);
	}

	private void openFineOnMap(MapObject fine) {

		// Applies the fines render layer in the engine before the map activity starts.
		RadarDetectorEngine.nativeApplyRenderLayerFines();

		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Centers the map on the fine's first coordinate only, passed as longitude then latitude.
		intent.putExtra("show_on_map", new MainActivity.ShowMapPointTask
		(fine.getCoords()[0].getLon(), fine.getCoords()[0].getLat(),
		 false));
		 activity.startActivity(intent);
		 // When the list sits in another activity, that activity finishes and the map is left on
		 // top; MainActivity itself stays.
		 if (!(activity instanceof MainActivity)) {
			 activity.finish();
		 }
	}

	void clearAllFines() {
		reloadMode = -1;
		RadarDetectorEngine.nativeRemoveAllRegisteredFines();
		reloadFines();
	}

	public void reloadFines() {
		fines.clear();

		MapObject[] fines_list = RadarDetectorEngine.nativeGetRegisteredFines();
		if (fines_list != null) {
			fines.addAll(Arrays.asList(fines_list));
		}

		// Chooses summary or buttons by the engine's total count, not the size of the loaded list.
		// The cast needs the owning fragment to be a PrefRegisteredFinesListFragment.
		if (RadarDetectorEngine.nativeGetAllRegisteredFinesCount() > 0) {
			((PrefRegisteredFinesListFragment)fragment).showSummary();
		} else {
			((PrefRegisteredFinesListFragment)fragment).showButtons();
		}

		notifyDataSetChanged();
	}

	void removeFineAt(int position) {
		// The engine removes by the same index the row was bound with, then reloads under the last
		// mode before the list is rebuilt.
		RadarDetectorEngine.nativeRemoveRegisteredFineAtIndex(position);
		RadarDetectorEngine.nativeReloadRegisteredFines(reloadMode);
		notifyItemRemoved(position);
		reloadFines();
	}

	void reloadFinesModeZero() {
		reloadMode = 0;
		RadarDetectorEngine.nativeReloadRegisteredFines(0);
		reloadFines();
	}

	void reloadFinesModeTwo() {
		reloadMode = 2;
		RadarDetectorEngine.nativeReloadRegisteredFines(2);
		reloadFines();
	}

	void reloadFinesModeOne() {
		reloadMode = 1;
		RadarDetectorEngine.nativeReloadRegisteredFines(1);
		reloadFines();
	}

	private class CategoryBlackListHazardViewHolder extends BindableViewHolder implements ActionSheet.ActionSheetListener {

		private ImageView imageView;
		private TextView titleView;
		private TextView subtitleView;

		@Override
		public void bind(Object o, int index) {
			MapObject object = (MapObject) o;
			bind(object, index);
		}

		@Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			return;
		}

		@Override
		public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			// Indexes follow the order in which the buttons are added below: 0 shows the fine on
			// the map, 1 deletes it.
			if (index == 0) {
				openFineOnMap((MapObject) mItem);
			} else if (index == 1) {
				removeFineAt(this.index);
			}
		}

		private CategoryBlackListHazardViewHolder(View view) {
			super(view);

			imageView = view.findViewById(R.id.image);
			titleView = view.findViewById(R.id.title);
			subtitleView = view.findViewById(R.id.subtitle);

			final View details = view.findViewById(R.id.details);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openFineOnMap((MapObject) mItem);
				}
			});

			// The details view opens an action sheet, while a tap anywhere else on the row goes
			// straight to the map.
			details.setOnClickListener(v -> {
				ArrayList<String> buttons = new ArrayList<String>() {{
					add(fragment.getString(R.string.mm_show_on_map));
					add(fragment.getString(R.string.global_delete));
				}};
				ActionSheet.createBuilder(fragment.getContext(), ((PrefActivity) activity).
				getSupportFragmentManager()).setCancelButtonTitle(fragment.getString(R.string.global_cancel)).setOtherButtonTitles(buttons).
				setCancelableOnTouchOutside(true).setListener(this).show();
			});
		}

		public void bind(MapObject item, int index) {
			super.bind(item, index);

			// The name and description carry the speed limit and the measured speed as numeric
			// strings; non-numeric text throws NumberFormatException. For example, name 60 and
			// desc 75 show an excess of 15.
			int maxSpeed = Integer.valueOf(item.getName());
			int yourSpeed = Integer.valueOf(item.getDesc());

			titleView.setText(
				fragment.getString(R.string.op_your_excess) + " " +
				String.valueOf(yourSpeed - maxSpeed) + " " +
				fragment.getString(R.string.radar_limit_measure)
			);

			subtitleView.setText(
				fragment.getString(R.string.op_maxspeed) + " " + 
				String.valueOf(maxSpeed) + "(" +
			    UIHelper.formatRelativeSeconds(item.getTime()) + ")"
			);

			imageView.setImageResource(R.drawable.img_fine);
		}
	}

}
