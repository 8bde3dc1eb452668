// Stand-in for the UC game SDK's exception: the UC SDK is not rebuilt here.
// Thrown when the float button could not be created.
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
}
