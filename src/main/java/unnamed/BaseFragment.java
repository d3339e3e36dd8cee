/*
 * Base for fragments. onCreateView gets the root view from the subclass, runs xUtils injection on
 * it, then calls initData and setListeners in that order. Shared helpers check the network and the
 * login flag; when a check fails they show a toast and return false.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvanix.house.appbase.SharedPreferencesMgr;

import org.xutils.x;

/**
 * Fragment基类：createView返回布局，注入控件后依次调用initData、setListeners
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // Injection must come after createView and before initData and setListeners, or the
        // injected fields they use are still null.
        x.view().inject(this, view);
        initData();
        setListeners();
        return view;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initData();

    public abstract void setListeners();

    public boolean checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            return true;
        }
        showToast("网络连接不可用，请检查网络");
        return false;
    }

    public boolean checkLogin() {
        // An unset flag counts as logged out.
        if (SharedPreferencesMgr.getBoolean(AppConfig.keyIsLogin, false)) {
            return true;
        }
        showToast("请先登录");
        return false;
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The activity passed in starts the intent, not necessarily this fragment's host.
     */
    public void openActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
