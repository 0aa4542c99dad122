/*
 * Shows filter parameters as rows, each with either a title box or, once applied, a box holding
 * the parameter's text and a disable button. A non-empty tip shows an info button that opens
 * InfoDialogFragment with the Parameter in a Bundle. Taps on the applied text or its info box go
 * to the supplied OnItemClickListener with the row position. Disabling clears that position in
 * FilterHelper filter 1, marks it not applied, redraws every row and then calls the optional
 * FilterListener, so FilterHelper state and the adapter's items must stay in step.
 */
package ru.taltalio.altair.ui.adapters.filters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.ui.adapters.GeneralAdapter;
import ru.taltalio.altair.ui.fragments.filters.InfoDialogFragment;
import ru.taltalio.altair.ui.helpers.FilterHelper;

public class ParametersFilterAdapter extends GeneralAdapter<Parameter, ParametersFilterAdapter.Holder> {
    /**
     * Called with no null check for taps on an applied parameter's text or info box, so it must be
     * set before those taps.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    FilterListener mFilterListener;
    /**
     * Notified after a parameter is disabled and the list redrawn.
     */
    public interface FilterListener{
        public void changed();
    }
    SparseArray<Boolean> mChecked ;
    public ParametersFilterAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, FilterListener filterListener) {
        super(context);
        this.onItemClickListener=onItemClickListener;
        this.mFilterListener=filterListener;
        mChecked = new SparseArray<Boolean>();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_filter_parameters;
    }



    @Override
    public void handler(final int position, final Parameter item, final Holder holder) {
        final Parameter parameter = getItem(position);
        parameter.getValues().size();

        // TextUtils.isEmpty treats null and an empty string alike, so either hides the info
        // button.
        if(TextUtils.isEmpty(parameter.getTips())){
            holder.btnInfo.setVisibility(View.GONE);
        }else {
            holder.btnInfo.setVisibility(View.VISIBLE);
        }
        holder.title.setText(parameter.getTitle());
        holder.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog needs the support fragment manager; a context that is not an
                    // AppCompatActivity throws ClassCastException, which is caught and logged, and
                    // no dialog opens.
                    AppCompatActivity activity = (AppCompatActivity) getContext();
                    Bundle bundle = new Bundle();
                    // The dialog gets the whole Parameter under the key "parameter", so Parameter
                    // has to be Serializable.
                    bundle.putSerializable("parameter", parameter);
                    InfoDialogFragment.getInstance(bundle).show(activity.getSupportFragmentManager(), "");
                } catch (ClassCastException e) {
                    Log.d("", "Can't get the fragment manager with this");
                }
            }
        });
        // getType() must be non-null here. Both branches hide the checkbox; only non-interval
        // types also hide the small title, which the applied check below can show again.
        if(parameter.getType().equals("interval")){
            holder.checkbox.setVisibility(View.GONE);
        }else {
            holder.title_small.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.GONE);

        }
        if(parameter.getApplyed()){
            holder.title_small.setVisibility(View.VISIBLE);
            holder.title_small.setText(parameter.getTitle());
        }
        // An applied parameter shows its text in the applied box in place of the title box;
        // otherwise the text is cleared so a reused row keeps none from a previous parameter.
        if(parameter.getApplyed()){
                holder.box_filter_parameter_applyed.setVisibility(View.VISIBLE);
                holder.box_title_parameters.setVisibility(View.GONE);
                holder.text_filter_parameter.setText(parameter.getText());
            }else {
                holder.box_filter_parameter_applyed.setVisibility(View.GONE);
                holder.box_title_parameters.setVisibility(View.VISIBLE);
                holder.text_filter_parameter.setText("");
            }

        holder.btn_disable_parameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("filter", "parameter disable click");
                // Works on filter 1 at this row's position, so the adapter's items must follow
                // that filter's parameter order; notifyDataSetChanged then reruns handler for
                // every row so this one shows its title box again.
                FilterHelper.getInstance().cleanParameter(1, position);
                FilterHelper.getInstance().getFilter(1).getParameters().get(position).setApplyed(false);
              notifyDataSetChanged();
                if(mFilterListener!=null) mFilterListener.changed();
            }
        });
        holder.text_filter_parameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parent and view are passed as null with id 1, so the listener may rely only on
                // the position and id.
                onItemClickListener.onItemClick(null, null, position, 1);
            }
        });
        holder.box_info_filter_parameter_applyed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(null, null, position, 1);
            }
        });

    }

    @Override
    public Holder getViewHolder() {
        return new Holder();
    }

    @Override
    public void init(View v, Holder holder) {
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.btnInfo = (Button) v.findViewById(R.id.btn_info);
        holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        holder.box_title_parameters =  (LinearLayout) v.findViewById(R.id.box_title_parameters);
        holder.box_filter_parameter_applyed = (LinearLayout) v.findViewById(R.id.box_filter_parameter_applyed);
        holder.btn_disable_parameter = (Button) v.findViewById(R.id.btn_disable_parameter);
        holder.text_filter_parameter = (TextView) v.findViewById(R.id.text_filter_parameter);
        holder.title_small = (TextView) v.findViewById(R.id.title_small);
        holder.box_info_filter_parameter_applyed = (LinearLayout) v.findViewById(R.id.box_info_filter_parameter_applyed);
        holder.item = (LinearLayout) v.findViewById(R.id.root_item);
    }

    public class Holder extends ViewHolder {
        public TextView title;
        public Button btnInfo;
        public CheckBox checkbox;
        public LinearLayout item;
        public LinearLayout box_title_parameters;
        public LinearLayout box_filter_parameter_applyed;
        public Button btn_disable_parameter;
        public TextView text_filter_parameter;
        public TextView title_small;
        public LinearLayout box_info_filter_parameter_applyed;
    }
}
