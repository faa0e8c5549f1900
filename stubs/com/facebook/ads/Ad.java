// Stand-in for the Facebook Audience Network SDK, which no registry serves: no fill, every load fails.
package com.facebook.ads;

public interface Ad {
}
