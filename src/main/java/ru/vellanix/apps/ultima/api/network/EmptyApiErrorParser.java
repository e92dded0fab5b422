/*
 * Error parser that leaves HTTP failures unchanged, handing back the same exception instance it
 * receives instead of mapping it.
 */
package ru.vellanix.apps.ultima.api.network;

import android.support.annotation.NonNull;

import retrofit2.HttpException;

import ru.vellanix.core.util.retrofit.ApiErrorParser;

public final class EmptyApiErrorParser implements ApiErrorParser<HttpException> {
	@Override
	public HttpException parseError(@NonNull HttpException exception) {
		return exception;
	}
}
