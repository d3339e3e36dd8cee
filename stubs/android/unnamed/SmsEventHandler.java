// Stands for SMSSDK's EventHandler class (see stubs/android/cn/smssdk), as RegisterActivity extends it.
package unnamed;

public abstract class SmsEventHandler implements SmsEventListener {
}
