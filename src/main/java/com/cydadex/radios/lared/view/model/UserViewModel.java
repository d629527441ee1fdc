package com.cydadex.radios.lared.view.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shares the e-mail typed on the login page with the registration page of the same activity.
 * Java so Kotlin callers can use both getEmail() and the email property.
 */
public class UserViewModel extends ViewModel {
    private final MutableLiveData<String> email = new MutableLiveData<>();

    public MutableLiveData<String> getEmail() {
        return email;
    }
}
