package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件分发：post的事件交给已注册对象中参数类型相符的@Subscribe方法，在主线程执行
 */
public class BaseTracker {

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        for (final Object subscriber : subscribers) {
            for (final Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    Runnable call = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                method.invoke(subscriber, event);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    };
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        call.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(call);
                    }
                }
            }
        }
    }
}
