package com.sysabex.service.utils;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sysabex.service.UberService;
import com.sysabex.service.views.AlertDialog;
import com.sysabex.service.views.FileChooseDialog;
import com.sysabex.service.views.LoadingDialog;
import com.sysabex.service.views.SelectorDialog;

import java.util.List;

/**
 * Static helpers that show overlay dialogs through the service's WindowManager. Every method
 * catches all exceptions and only prints the trace, so a failure never reaches the caller.
 */
public class DialogUtils
{
    /**
     * Диалог загрузки данных
     */
    private static LoadingDialog mLoadingDialog;

    /**
     * Функция отображает диалог загрузки данных
     * @param text текст диалога
     */
    public static void showProgress(String text)
    {
        try {
            // Only one loading dialog is tracked. Any earlier one is dismissed before it is
            // replaced, so it cannot be left on screen without a reference.
            if(mLoadingDialog != null){
                mLoadingDialog.dismiss();
            }

            mLoadingDialog = new LoadingDialog(UberService.instance().getAndroidService(), UberService.instance().getWindowManager(), text);
            mLoadingDialog.publish();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void showProgress()
    {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

            mLoadingDialog = new LoadingDialog(UberService.instance().getAndroidService(), UberService.instance().getWindowManager());
            mLoadingDialog.publish();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Функция убирает диалог загрузки
     */
    public static void hideProgress()
    {
        try {
            if(mLoadingDialog != null)
            {
                mLoadingDialog.dismiss();
                // Clearing the reference makes repeated hideProgress calls do nothing.
                mLoadingDialog = null;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Функция отображает диалог выбора элемента
     */
    public static <T> void showSelector(List<T> items, AdapterView.OnItemClickListener listener)
    {
        try {
            // Each selector is a new instance that is not tracked, so nothing here dismisses it
            // later.
            SelectorDialog<T> d = new SelectorDialog<T>(UberService.instance().getAndroidService(), UberService.instance().getWindowManager(), items, listener);
            d.publish();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static <T> void showSelector(List<T> items, BaseAdapter adapter, AdapterView.OnItemClickListener listener)
    {
        try {
            SelectorDialog<T> d = new SelectorDialog<T>(UberService.instance().getAndroidService(), UberService.instance().getWindowManager(), items, listener);
            // The custom adapter is set after construction. The items and listener are still
            // passed to the constructor.
            d.setCustomAdapter(adapter);
            d.publish();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void showAlertDialog(String title, String msg, String yesText, String noText, Runnable yesRun, Runnable noRun, boolean isCancelable)
    {
        try {
            AlertDialog dlg = new AlertDialog(UberService.instance().getAndroidService(), UberService.instance().getWindowManager());
            dlg.setTitle(title);
            dlg.setMessage(msg);
            dlg.setOkRunnable(yesRun);
            dlg.setNoRunnable(noRun);
            dlg.setYesText(yesText);
            dlg.setNoText(noText);
            dlg.setIsCancelable(isCancelable);
            dlg.publish();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * This is the three-button variant: it also sets the cancel text and cancel action.
     */
    public static void showAlertDialog(String title, String msg, String yesText, String noText, String cancelText, Runnable yesRun, Runnable noRun, Runnable cancelRun, boolean isCancelable)
    {
        try{
            AlertDialog dlg = new AlertDialog(UberService.instance().getAndroidService(), UberService.instance().getWindowManager());
            dlg.setTitle(title);
            dlg.setMessage(msg);
            dlg.setOkRunnable(yesRun);
            dlg.setNoRunnable(noRun);
            dlg.setCancelRunnable(cancelRun);
            dlg.setYesText(yesText);
            dlg.setNoText(noText);
            dlg.setCancelText(cancelText);
            dlg.setIsCancelable(isCancelable);
            dlg.publish();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Функция отображает диалоговое окно пользователю
     */
    public static void showAlertDialog(String msg, String yesText, Runnable yesRunnable)
    {
        try {
            // This overload always produces a cancelable dialog.
            showAlertDialog(msg, yesText, yesRunnable, true);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Функция отображает диалоговое окно пользователю
     */
    public static void showAlertDialog(String msg, String yesText, Runnable yesRunnable, boolean isCancelable)
    {
        try {
            // An empty title, an empty "no" text and a null "no" action give a single-button
            // alert.
            showAlertDialog("", msg, yesText, "", yesRunnable, null, isCancelable);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void showFileChooser(FileChooseDialog.OnFileSelectedListener listener) {
        try {
            FileChooseDialog fDialog = new FileChooseDialog(UberService.instance().getAndroidService(), UberService.instance().getWindowManager(), listener);
            fDialog.publish();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
