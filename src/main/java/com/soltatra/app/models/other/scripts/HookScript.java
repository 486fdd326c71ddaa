package com.soltatra.app.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.soltatra.app.managers.LogMgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// HookScript calls methods through reflection according to the following scheme
// {
//   "class": "...", -> Class.forName within this scripts package
//
//   "method" -> getDeclaredMethod(methodName)
//
//   "paramValue" -> if present, the method is looked up and invoked with an
//       ^^ additional String parameter; otherwise only the Activity is passed
// }
public abstract class HookScript extends Script {
	private static final String CLASS_TAG = "HookScript";

	public static final String CLASS = "class";
	public static final String METHOD = "method";
	public static final String PARAM_VALUE = "paramValue";

	public String getClassName() {
		return expandKey(CLASS);
	}

	public String getMethodName() {
		return expandKey(METHOD);
	}

	public String getParamValue() {
		return expandKey(PARAM_VALUE);
	}

	// Invokes the configured method on a new instance of the configured class
	public boolean exec(Activity context, View view) {
		try {
			// class is resolved within com.soltatra.app.models.other.scripts
			Class scriptClass = Class.forName("com.soltatra.app.models.other.scripts." + getClassName());
			Method scriptMethod = null;
			String paramValue = getParamValue();

			// extract the hook
			if (scriptClass != null) {
				if (paramValue != null) {
					scriptMethod = scriptClass.getDeclaredMethod(getMethodName(), Activity.class, String.class);
				} else {
					scriptMethod = scriptClass.getDeclaredMethod(getMethodName(), Activity.class);
				}
				
				// now make the call itself
				if (scriptMethod != null) {
					if (paramValue != null) {
						scriptMethod.invoke(scriptClass.newInstance(), new Object[]{context, paramValue});
					} else {
						scriptMethod.invoke(scriptClass.newInstance(), new Object[]{context});					
					}
				}
			}
		} catch (InvocationTargetException e) {
			LogMgr.error(CLASS_TAG, getClassName() + ":" + getMethodName() + " - " + e.toString());
		} catch (IllegalAccessException e) {
			LogMgr.error(CLASS_TAG, getClassName() + ":" + getMethodName() + " - " + e.toString());
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, e);
		}

		return true;
	}
};
