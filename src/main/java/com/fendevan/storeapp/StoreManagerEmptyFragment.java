package com.fendevan.storeapp;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;

/**
 * Clase que alberga la ejecución del cliente como un Fragment y no como una Activity, sin emplear intent
 * Se llama con 
 *  Bundle args = new Bundle();
 * 	args.putString(StoreManagerEmptyFragment.FRAGMENTCLASSNAME, StoreManagerFragment.class.getName());
 *  ...
 */

public class StoreManagerEmptyFragment extends Fragment implements FragmentOnBackPressedListener {
 	private static final String TAG = "StoreManagerEmptyFragment";
 	public static String FRAGMENTCLASSNAME = "fragmentclassname" ;
 	private View contentView = null;
 	
    // Constructor público predeterminado
    public StoreManagerEmptyFragment() {
        // Constructor vacío requerido para instanciación de fragment 
    }

    // Constructor alternativo con argumentos
	public StoreManagerEmptyFragment(Bundle args) {
		setArguments(args);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The inflated view is kept across view re-creation; if it is still attached, its parent
		// is assumed to be a FrameLayout and is emptied so the same view can be returned again.
		if (contentView == null)
			contentView = inflater.inflate(R.layout.storeapp_fragmenactivity, container, false);
		else if (contentView.getParent() != null)
			((FrameLayout)contentView.getParent()).removeAllViews(); 
			
		initFragment();

		return contentView;    
	}
	
	@Override
	public void onDestroy() {
		// Drops the cached view so a new instance inflates afresh.
		contentView = null;
		super.onDestroy();
	}
	
	@Override
	public boolean fragmentOnBackPressed() {
		// Returns false when the child back stack is empty, letting the caller handle back.
		boolean result = getChildFragmentManager().popBackStackImmediate();
		
		return result;
	}
	
	/**
	 * Se encarga de lanzar el fragment principal en función de la información contenida en 
	 * el bundle pasado
	 */

    private void initFragment () {
    	// Inicializar visualización principal
    	Bundle bundle = getArguments();

    	if (BuildConfigWrapper.inDebug()) Log.d(TAG, "bundle=" + bundle.toString());

		String fragmentClassName = bundle.getString(FRAGMENTCLASSNAME);
		try {
			FragmentManager fm = getChildFragmentManager();
			Fragment fragment = fm.findFragmentById(R.id.fragment);
			// Replaces the child only when it is missing or of another class (name compared
			// ignoring case), so re-creating the view after a back-stack return keeps the existing
			// child and its state.
			if (fragment == null || !(fragment.getClass().getName().equalsIgnoreCase(fragmentClassName))) {
				FragmentFactory factory ;
				factory = fm.getFragmentFactory();
				
				// The factory builds the class named in the arguments; a missing name or unknown
				// class throws and is only printed, leaving the container empty.
				fragment = factory.instantiate(requireContext().getClassLoader(), fragmentClassName);
				// The child receives this fragment's whole arguments bundle, including the
				// class-name entry.
				fragment.setArguments(bundle);
				
				fm.beginTransaction()
					.setReorderingAllowed(true)
					.replace(R.id.fragment, fragment, null)
					.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	Fragment getCurrentFragment() {
		FragmentManager fm = getChildFragmentManager();
		return fm.findFragmentById(R.id.fragment);
	}
}
