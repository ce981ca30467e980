/**
 * Retrofit's annotation makes non-null the default for everything declared in this package.
 */
@EverythingIsNonNull
package com.bellemex.network.rxjavaAdapter;

import retrofit2.internal.EverythingIsNonNull;
