/*
 * Turns an EditText into a tap-to-pick field. A touch release opens an AlertDialog that lists an
 * adapter's labels, and picking one writes that label into the field and passes the chosen object
 * to the adapter's onItemSelected. DropdownAdapter holds the item array and maps a position to
 * both its label and its item, so the dialog index and the array index stay the same.
 */
package com.garlavo.android.nfl.library.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class Dropdown extends EditText
{
    private DropdownAdapter<?> mDropdownAdapter;
    
    public Dropdown(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // Hides the text cursor and turns off long-click text actions, leaving the touch listener
        // as the way to set a value.
        setEnabled(true);
        setCursorVisible(false);
        setLongClickable(false);
        setFocusable(true);
        setOnTouchListener(new DropdownsListener());
    }
    
    /**
     * Clears any error and text, then calls onItemSelected(null) so the adapter starts with no
     * selection. A null adapter just clears the field.
     */
    public void setAdapter(DropdownAdapter<?> dropdownAdapter)
    {
        mDropdownAdapter = dropdownAdapter;
        setError(null);
        setText(null);
        
        if (mDropdownAdapter != null)
        {
            mDropdownAdapter.onItemSelected(null);
        }
    }
    
    public DropdownAdapter<?> getAdapter()
    {
        return mDropdownAdapter;
    }
    
    private class DropdownsListener implements View.OnTouchListener, View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showDialog();
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Opens on ACTION_UP. Returning false lets the EditText still handle the touch, for
            // example to take focus.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                showDialog();
            }
            return false;
        }
        
        private void showDialog()
        {
            if (mDropdownAdapter != null)
            {
                final String[] texts = mDropdownAdapter.getTexts();
                
                // getTexts returns null for null or empty data, and in that case no dialog opens.
                if (texts != null)
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    
                    // The dialog title is the field's hint.
                    builder.setTitle(getHint()).setItems(texts, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int item)
                        {
                            setError(null);
                            setText(mDropdownAdapter.getText(item));
                            mDropdownAdapter.setSelected(item);
                        }
                    }).show();
                }
            }
        }
    }
    
    public static abstract class DropdownAdapter<T>
    {
        private T[] mData;
        
        public DropdownAdapter(T[] data)
        {
            reset(data);
        }
        
        /**
         * Swaps the data without touching the field's text or selection, and returns this for
         * chaining.
         */
        public final DropdownAdapter<T> reset(T[] data)
        {
            this.mData = data;
            return this;
        }
        
        /**
         * Label shown for an item; override it to change the text. The default is toString().
         */
        protected String getText(T item)
        {
            return item.toString();
        }

        /**
         * position comes from the dialog, which lists mData in order, so it indexes the same
         * array.
         */
        private void setSelected(int position)
        {
            onItemSelected(mData != null ? mData[position] : null);
        }
        
        private String getText(int position)
        {
            return mData != null ? getText(mData[position]) : null;
        }
        
        private String[] getTexts()
        {
            String[] texts;
            
            if (mData != null && mData.length > 0)
            {
                texts = new String[mData.length];
                
                for (int i = 0; i < mData.length; i++)
                {
                    texts[i] = getText(mData[i]);
                }
            }
            else
            {
                texts = null;
            }
            return texts;
        }
   
        protected abstract void onItemSelected(T item);
    }
}
