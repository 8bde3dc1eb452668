// Stand-in for the UC game SDK's exception: the UC SDK is not rebuilt here.
// Thrown when a listener that the SDK needs is null.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
}
