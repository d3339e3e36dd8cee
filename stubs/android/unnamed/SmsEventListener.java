// Stands for SMSSDK's event handler type (see stubs/android/cn/smssdk): told the result of an SMS event.
package unnamed;

public interface SmsEventListener {

    void afterEvent(int event, int result, Object data);
}
