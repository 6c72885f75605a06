/*
 * Callback given a ComponentBuilder through which components are added.
 */
package registration;

public interface RegistrationListener {
    void onRegistered(ComponentBuilder componentBuilder);
}
