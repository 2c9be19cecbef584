package com.sysabex.service.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.sysabex.service.R;

import java.util.List;

/**
 * Данный класс предназначен для работы с акселерометром телефона
 * и определяет встряску телефона.
 */
public class ShakeIndicator {

    /**
     * The singleton is created eagerly. After dispose() clears it, instance() creates a fresh one.
     */
    private static ShakeIndicator INSTANCE = new ShakeIndicator();

    private static final int SHAKE_THRESHOLD = 600;

    /**
     * Интерфейс сенсора
     */
    public interface IShakeListener
    {
        public void onShake();
    }

    /**
     * Текущий интерфейс сенсора
     */
    private IShakeListener mCurrentSensorListener;

    /**
     * Сенсорный менеджер телефона
     */
    private SensorManager mSensorManager;

    /**
     * Флаг: проинициализирован ли сенсор
     */
    private boolean mIsRegisteredSensor = false;

    /**
     * Конструктор
     */
    private ShakeIndicator(){
    }

    public static ShakeIndicator instance(){
        if(INSTANCE == null){
            INSTANCE = new ShakeIndicator();
        }

        return INSTANCE;
    }

    public void registerListener(IShakeListener listener){
        mCurrentSensorListener = listener;
    }

    public boolean getIsRegistered(){
        return mIsRegisteredSensor;
    }

    /**
     * This unregisters only if registration succeeded. INSTANCE is cleared, so later instance()
     * calls return a different object.
     */
    public void dispose(){
        if(mIsRegisteredSensor){
            if(mSensorManager != null){
                mSensorManager.unregisterListener(_sensorListener);
            }
        }

        mCurrentSensorListener = null;
        INSTANCE = null;
    }

    /**
     * Функция активирует сенсор, по умолчанию он выключен
     */
    public void start(Context context)
    {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The flag is reset first, so any failure below leaves it false and triggers the alert.
        mIsRegisteredSensor = false;

        try
        {
            //Здесь происходит проверка, поддерживается ли это устройство или нет.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // Any earlier registration is dropped, so the listener is not registered twice.
                mSensorManager.unregisterListener(_sensorListener);

                if(sensor != null)
                {
                    //Здесь происходит инициализация сенсора
                    mIsRegisteredSensor = mSensorManager.registerListener(_sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }
        catch (Exception ignore) {}

        //Если сенсор недоступен
        if(!mIsRegisteredSensor)
        {
            // This is shown whenever there is no accelerometer or registration failed.
            DialogUtils.showAlertDialog(context.getResources().getString(R.string.sensor_not_supported),
                    context.getResources().getString(R.string.ok),
                    null);
        }
    }

    /**
     * Функция сбрасывает слушатель встряски и флаг регистрации сенсора
     */
    public void stop(Context context){

        mCurrentSensorListener = null;

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        try {
            List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

            if(list.size() > 0){
                mSensorManager.unregisterListener(_sensorListener);
                mIsRegisteredSensor = mSensorManager.registerListener(_sensorListener, list.get(0), SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        // After stop(), the flag always reads false.
        mIsRegisteredSensor = false;
    }

    /**
     * Следит за изменением параметров сенсора
     */
    SensorEventListener _sensorListener = new SensorEventListener()
    {
        /**
         * Данные ускорения
         */
        private float mAccel;
        private float mAccelCurrent;
        private float mAccelLast;
        private long _lastUpdate = 0L;

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            //Текущее время
            long curTime = System.currentTimeMillis();

            //Проверка интервала с момента последнего обновления
            if ((curTime - _lastUpdate) > 100) {
                float x = event.values[SensorManager.DATA_X];
                float y = event.values[SensorManager.DATA_Y];
                float z = event.values[SensorManager.DATA_Z];
                mAccelLast = mAccelCurrent;
                // The magnitude of the acceleration vector. At rest it is about 9.81, from gravity
                // alone.
                mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
                float delta = mAccelCurrent - mAccelLast;
                // This is a decaying sum of magnitude changes, keeping 90% of the previous value
                // each step, so steady readings fade toward 0. For example, deltas of 5 give 5,
                // 9.5, 13.55, which crosses 12 on the third reading.
                mAccel = mAccel * 0.9f + delta;

                Log.d("TESTCHAKE", "Accel: " + mAccel);

                //Если ускорение превышает порог - телефон встряхнут
                if (mAccel > 12 && mCurrentSensorListener != null)
                {
                    //Колбэк встряски
                    mCurrentSensorListener.onShake();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.i("SensorEventListener", "shake!!!");
        }
    };
}
