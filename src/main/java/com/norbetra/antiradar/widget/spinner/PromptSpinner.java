/*
 * Spinner that shows its prompt text in the closed view until the user picks an item. setAdapter
 * wraps the given adapter in a dynamic proxy, then forces the selected position to -1 through
 * private AdapterView methods. When the spinner asks the proxy for the view at a negative
 * position, the proxy inflates a standard spinner item holding getPrompt() instead of calling the
 * wrapped adapter. Every other adapter call passes straight through to the wrapped adapter.
 */
package com.norbetra.antiradar.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PromptSpinner extends Spinner {

    public PromptSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The proxy implements only SpinnerAdapter and is created with the given adapter's class
     * loader, so adapter must be non-null.
     */
    protected SpinnerAdapter wrapAdapter(SpinnerAdapter adapter) {
        return (SpinnerAdapter) Proxy.newProxyInstance(
            adapter.getClass().getClassLoader(),
            new Class[] { SpinnerAdapter.class },
            new SpinnerAdapterProxy(adapter)
        );
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // Runs before the reflective calls because setting an adapter picks its own initial
        // selection, which the -1 below then overrides.
        super.setAdapter( wrapAdapter(adapter) );

        // Move the selection to -1 so that the prompt is shown until an item is picked
        try {
            // Hidden AdapterView methods are looked up by name; if either is missing or cannot be
            // called, the exception is rethrown inside a RuntimeException, so setAdapter fails
            // instead of leaving the first item selected.
            Method m = AdapterView.class.getDeclaredMethod(
                "setNextSelectedPositionInt",
                int.class
            );
            m.setAccessible(true);
            m.invoke(this, -1);

            m = AdapterView.class.getDeclaredMethod(
                "setSelectedPositionInt",
                int.class
            );
            m.setAccessible(true);
            m.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Invocation handler behind the proxy: it routes getView at negative positions to the prompt
     * view and forwards every other call to the wrapped adapter.
     */
    protected class SpinnerAdapterProxy implements InvocationHandler {
        protected SpinnerAdapter obj;

        /**
         * Resolved once in the constructor so that invoke can recognise getView calls by Method
         * equality.
         */
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter obj) {
            this.obj = obj;

            try {
                this.getView = SpinnerAdapter.class.getMethod(
                    "getView",
                    int.class,
                    View.class,
                    ViewGroup.class
                );
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {
            if(position < 0){
                // The root of simple_spinner_item is a TextView; it is inflated against parent
                // without attaching, so it gets layout params that fit the spinner.
                TextView v = (TextView) ((LayoutInflater) PromptSpinner.this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
                v.setText(getPrompt());
                return v;
            }

            return obj.getView(position, convertView, parent);
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            Object result;
            try {
                // A negative position renders the prompt instead of an adapter item
                if(m.equals(getView) && (Integer) (args[0]) < 0) {
                    result = getView((Integer) (args[0]), (View) args[1], (ViewGroup) args[2]);
                } else {
                    // Reflective call on the wrapped adapter; an exception thrown by the adapter
                    // itself arrives as an InvocationTargetException and is unwrapped below, so
                    // callers see the original exception.
                    result = m.invoke(obj, args);
                }
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return result;
        }
    }
}
