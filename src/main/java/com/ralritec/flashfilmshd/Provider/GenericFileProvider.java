/*
 * Subclasses FileProvider with no added behaviour; only a public no-argument constructor.
 */
package com.ralritec.flashfilmshd.Provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

    public GenericFileProvider() {
        // Empty public constructor
    }
}
