// Stand-in for the DSBridge WebView library (not served by any registry here): result callback.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
