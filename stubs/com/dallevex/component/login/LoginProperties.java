// Stand-in for the dallevex account component's sign-in state (an outside sign-in service):
// nobody is signed in here, so the uid stays 0.
package com.dallevex.component.login;

public class LoginProperties {
    public static final Property uid = new Property(0L);

    public static class Property {
        private volatile long value;

        Property(long value) {
            this.value = value;
        }

        public long get() {
            return value;
        }
    }
}
