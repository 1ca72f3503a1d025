/*
 * Starts screens either from a ready Intent or from a class named by the caller's package name
 * plus a suffix. Each start path calls ActivityHooks.prepare and then passes an
 * ActivityStartRunnable for the intent to ActivityHooks.runAfterHooks, so the start itself happens
 * inside that runnable. A named class that is not an Activity is instead created with its
 * no-argument constructor, and its declared runIntent methods are called with the caller activity.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
    public static void launchIntent(Activity activity, Intent intent)
    {
        // prepare comes before runAfterHooks, in the same order as in launchActivityByName.
        ActivityHooks.prepare();
        ActivityHooks.runAfterHooks(activity, new ActivityStartRunnable(activity, intent));
    }

    public static void launchActivityByName(Activity activity, String suffix, String tag)
    {
        Class _class;
        Class<Activity> baseClass;
        Method method;
        Method[] methods;
        StringBuilder sb = new StringBuilder();
        String packageName = activity.getPackageName();
        // The class name is the package name, a dot and the suffix, e.g. package
        // "com.weldenia.ghinwa2016" and suffix "Player" give "com.weldenia.ghinwa2016.Player"; a
        // suffix with a leading dot would give a double dot and a ClassNotFoundException.
        sb = sb.append(packageName).append(".").append(suffix);
        packageName = sb.toString();
        try {
            baseClass = Activity.class;
            _class = Class.forName(packageName);
            if (baseClass.isAssignableFrom(_class))
            {
                Intent intent = new Intent(activity, _class);
                // 67108864 is 0x04000000, the value of Intent.FLAG_ACTIVITY_CLEAR_TOP.
                intent.addFlags(67108864);
                ActivityHooks.prepare();
                ActivityHooks.runAfterHooks(activity, new ActivityStartRunnable(activity, intent));
            }
            else
            {
                // not an activity: call its runIntent method instead
                Object obj = _class.newInstance();
                // getDeclaredMethods lists only methods declared by the class itself, in no
                // guaranteed order; each one named runIntent is invoked with the activity as its
                // single argument, and an IllegalAccessException from invoke ends the loop in the
                // outer catch.
                methods = _class.getDeclaredMethods();
                int ints = methods.length;
                int i = 0;
                while (i < ints)
                {
                    method = methods[i];
                    String name = method.getName();
                    if (name.equals("runIntent"))
                    {
                        try
                        {
                            // An exception thrown by runIntent itself arrives wrapped in
                            // InvocationTargetException and is dropped, so the loop goes on to the
                            // next method.
                            method.invoke(obj, activity);
                        }
                        catch (InvocationTargetException e)
                        {
                            //eat
                        }
                    }
                    i = i + 1;
                }
            }
        }
        catch (ClassNotFoundException cnfe)
        {
            sb = new StringBuilder("Unknown class '");
            String message = sb.append(packageName).append("' for '").append(tag).append("' activity.").toString();
        }
        catch (InstantiationException | IllegalAccessException e)
        {
        }
    }
}
