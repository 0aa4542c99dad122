/*
 * Keeps filters keyed by integer in one lazily created instance, in two maps: the originals passed
 * to add and clones that the UI edits. add stores both, clean swaps the working copy back to a
 * clone of the original, and cleanParameter unchecks one parameter's values. The build methods
 * read the working copies and keep only checked CheckboxValue and IntervalValue entries. They
 * return either a count or a JSON object whose "filters" array is written by Gson using only
 * @Expose fields.
 */
package ru.taltalio.altair.ui.helpers;

import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.db.model.filters.CheckboxValue;
import ru.taltalio.altair.db.model.filters.Filter;
import ru.taltalio.altair.db.model.filters.IntervalValue;
import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.db.model.filters.Value;
import ru.taltalio.altair.ui.fragments.filters.IFilter;

public class FilterHelper {

	/**
	 * Created on the first getInstance call and returned from then on; the private constructor
	 * leaves this as the only instance.
	 */
	private static FilterHelper mInstance = null;
	/**
	 * Working copies, edited by the UI and read by all the request builders.
	 */
	private SparseArray<Filter> mFilters;
	/**
	 * Filters exactly as passed to add, used as the reset source for clean; removeFilter leaves
	 * these in place.
	 */
	private SparseArray<Filter> mFiltersOrigin;
	
	public static FilterHelper getInstance(){
		if(mInstance == null)
			mInstance = new FilterHelper();
		
		return mInstance;
	} 
	
	
	private FilterHelper(){
		mFilters = new SparseArray<Filter>();
		mFiltersOrigin = new SparseArray<Filter>();
	}


	/**
	 * add must have run for this key first; otherwise the original is null and the clone call
	 * throws NullPointerException. A failed clone leaves the working copy as it was.
	 */
	public void clean(int key){
		Filter filter = mFiltersOrigin.get(key);
		
		try {
			mFilters.put(key, (Filter) filter.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Replaces any earlier filter under the same key in both maps; getOrigin returns the object
	 * passed in, while the working map holds a clone of it.
	 */
	public void add(int key, Filter filter){
		mFiltersOrigin.put(key, filter);
		
		Log.d("Filter", "add filter "+new Gson().toJson(filter));
		
		try {
			Filter filt = (Filter) filter.clone();
			
			mFilters.put(key, filt);
			Log.d("Filter", "added filter "+mFilters.size());
			Filter filterTemp = (Filter)filter.clone();
			
			for (Parameter parameter : filterTemp.getParameters()) {
				parameter.getValues().clear();
			}
			
			Filter filterApplied = (Filter)filter.clone();
			for (Parameter parameter : filterApplied.getParameters()) {
				parameter.getValues().clear();
			}
			
			Log.d("Filter", "add after filter "+new Gson().toJson(filter));
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	public Filter getOrigin(int key){
		return mFiltersOrigin.get(key);
	}
	
	public Filter getFilter(int key){
		return mFilters.get(key);
	}
	
	public void removeFilter(int key){
		mFilters.remove(key);
	}
	
	/**
	 * Counts checked CheckboxValue and IntervalValue entries across every parameter of the working
	 * filter; unchecked values, other value types and values whose clone fails are not counted. A
	 * missing key yields 0, and two parameters with 3 and 1 checked values give 4.
	 */
	public int prepareFilterRequest(int key){
		Filter filter = mFilters.get(key);
	
		List<Parameter> parameters = new ArrayList<Parameter>();
		
		int countAllVaules = 0;
		
		if(filter == null){
		
		} else 
			for (Parameter parameter : filter.getParameters()) {
			List<Value> values = new ArrayList<Value>();
			
			for (Value value : (List<Value>) parameter.getValues()) {
				if(value instanceof  CheckboxValue){
					if(((CheckboxValue) value).isChecked()){
						try {
							values.add(((CheckboxValue) value).clone());
							countAllVaules++;
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}	
				} else if (value instanceof IntervalValue){
					if(((IntervalValue) value).isChecked()){
						try {
							values.add(((IntervalValue) value).clone());
							countAllVaules++;
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}	
				}
					
			}
			
			try {
				Parameter par = parameter.clone();
				par.setValues(values);
				parameters.add(par);
				
				Log.d("filter", "prepare filter for request count "+countAllVaules+" "+new Gson().toJson(parameters));
				
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}	
		}
		
		return countAllVaules;
	}

	/**
	 * The key must already hold a working filter; every CheckboxValue and IntervalValue in the
	 * parameter at position is set unchecked.
	 */
	public void cleanParameter(int key, int position) {
		Parameter p = mFilters.get(key).getParameters().get(position);
		
		for (Value value : (List<Value>) p.getValues()) {
			if( value instanceof CheckboxValue)
				((CheckboxValue)value).setChecked(false);
			else if( value instanceof IntervalValue)
				((IntervalValue)value).setChecked(false);
		}
		
	}
	
	/**
	 * Only keys 0, 1 and 2 are read, in that order, and a filter is skipped unless isApply is
	 * true. Parameters whose getApplyed is false are skipped, and each kept one is cloned holding
	 * only its checked values. With nothing applied the filters array is empty; if JSONArray
	 * parsing throws, the object comes back without a filters entry.
	 */
	public JSONObject getApplyedFilters(){
		JSONObject jsonObject = null;
		List<IFilter> filters = new ArrayList<IFilter>();
		
		Log.d("Filter", "add filter "+mFilters.size());
		Filter f1 = mFilters.get(0);
		Filter f2 = mFilters.get(1);
		Filter f3 = mFilters.get(2);
		
		List<Filter> filtersList = new ArrayList<Filter>();
		
		if(f1 != null)
			filtersList.add(f1);
		
		if(f2 != null)
			filtersList.add(f2);
		
		if(f3 != null)
			filtersList.add(f3);
		

		for (Filter filter : filtersList) {
		
			Filter f = null;
			if(filter != null && filter.isApply()){
				
				Log.d("FilterBuilder", "FilterBuilder "+filter.getType());
				
				List<Parameter> parameters = new ArrayList<Parameter>();
				
				int countAllVaules = 0;
				
				for (Parameter parameter : filter.getParameters()) {
					
					if(!parameter.getApplyed())
						continue;
					
					List<Value> values = new ArrayList<Value>();

					
					// Example: three checkbox values with the first and third checked put two
					// clones in values and raise the count by 2.
					for (Value value : (List<Value>) parameter.getValues()) {
						if(value instanceof  CheckboxValue){
							if(((CheckboxValue) value).isChecked()){
								try {
									values.add(((CheckboxValue) value).clone());
									countAllVaules++;
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}	
						} else if (value instanceof IntervalValue){
							if(((IntervalValue) value).isChecked()){
								try {
									values.add(((IntervalValue) value).clone());
									countAllVaules++;
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}	
						}

					}
					
					try {
						Parameter par = parameter.clone();
						par.setValues(values);
						parameters.add(par);

						// A new Filter is made for every kept parameter, but all of them share the
						// same parameters list. The last one therefore carries every kept
						// parameter. If no parameter is kept, f stays null and no entry is
						// added.
						f = new Filter();
						f.setParameters(parameters);
						f.setType(filter.getType());

						Log.d("filter", "prepare filter for request count "+countAllVaules+" "+new Gson().toJson(parameters));

					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}	
				
				}
				
				if(f != null)
					filters.add(f);
			}
		}
			
		
		jsonObject = new JSONObject();
		try {
			// Parsing Gson's text back through JSONArray stores the array as JSON rather than as
			// one string.
			jsonObject.put("filters", new JSONArray((new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(filters))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	
	/**
	 * Unlike getApplyedFilters, every stored key is read and filter-level isApply is not checked;
	 * only parameter-level getApplyed gates inclusion, except for manufacturer filters.
	 */
	public JSONObject getTempApplyedFilters(Filter filt){
		JSONObject jsonObject = null;
		List<IFilter> filters = new ArrayList<IFilter>();
		
		// Every stored key is visited, in ascending key order.
		for (int  fil=0; fil < mFilters.size(); fil++) {
		
			Filter f = null;
			if(mFilters.valueAt(fil) != null ){
				Filter filter = mFilters.valueAt(fil);
			
				
				List<Parameter> parameters = new ArrayList<Parameter>();
				
				int countAllVaules = 0;
				
				for (Parameter parameter : filter.getParameters()) {
					
					// manufacturer filters are always included, others only when applied
					if(!(filter.getType().equals("manufacturer")) && !parameter.getApplyed())
						continue;
					
					List<Value> values = new ArrayList<Value>();

					
					for (Value value : (List<Value>) parameter.getValues()) {
						if(value instanceof  CheckboxValue){
							if(((CheckboxValue) value).isChecked()){
								try {
									values.add(((CheckboxValue) value).clone());
									countAllVaules++;
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}	
						} else if (value instanceof IntervalValue){
							if(((IntervalValue) value).isChecked()){
								try {
									values.add(((IntervalValue) value).clone());
									countAllVaules++;
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}	
						}

					}
					
					try {
						Parameter par = parameter.clone();
						par.setValues(values);
						parameters.add(par);

						f = new Filter();
						f.setParameters(parameters);
						f.setType(filter.getType());

						Log.d("filter", "prepare filter for request count "+countAllVaules+" "+new Gson().toJson(parameters));

					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}	
				
				}
				

				if(f != null)
					filters.add(f);
			}
		}
			
		
		jsonObject = new JSONObject();
		try {
			jsonObject.put("filters", new JSONArray((new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(filters))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}

	/**
	 * True when any of keys 2, 0 or 1 holds a filter whose isApply is true; && binds tighter than
	 * ||, so each null check guards its own call. Other keys are ignored.
	 */
	public boolean isApplyed() {

		return mFilters.get(2) != null && mFilters.get(2).isApply() || 
				mFilters.get(0) != null && mFilters.get(0).isApply() || 
				mFilters.get(1) != null && mFilters.get(1).isApply();
	}
	
}
