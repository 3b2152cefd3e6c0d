/*
 * Extension helpers that turn a JsonNode of parameters into service calls and HTTP POST requests.
 * The ServiceRegistry and ServiceCall helpers take a callback that, with the service as receiver,
 * returns a function from JsonNode to a call. They bind that function to params in a zero-argument
 * lambda and pass it to the registry's createCall, enqueue, execute or awaitService. The
 * HttpClients and HttpClientConfig helpers convert the body with toRequestBody, build a
 * RequestInfo, then either run it blocking or enqueue it with a ResultCallback.
 */
package com.fasterxml.jackson

import network.CallInfo
import network.HttpClientConfig
import network.HttpResponse
import network.RequestInfo
import network.ResultCallback
import network.UrlInfo
import app.retrofit.ServiceCall
import app.retrofit.ServiceRegistry
import com.fasterxml.jackson.databind.JsonNode
import http.ClientBuilders
import http.HttpClients
import http.RequestFactories
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The reified S supplies the Class object, so callers name only the service type and this forwards
 * to the Class-taking overload below.
 */
suspend inline fun <reified S,T>  ServiceRegistry.async(params:JsonNode, noinline callback:suspend S.()->suspend (JsonNode)->T):T {
    return async(S::class.java,params,callback);
}

// Resolves the service, asks it for a request function and runs that with params.
suspend fun <S,T>  ServiceRegistry.async(clz:Class<S>,params:JsonNode, callback:suspend S.()->suspend (JsonNode)->T):T {
    return awaitService(clz){ callback()(params) };
}
@JvmOverloads
fun <T,R> ServiceCall.create(params:JsonNode, callback: T.()->(JsonNode)-> Call<R>, filter: ((Call<R>) -> Boolean)?=null):Call<R>{
   return ServiceRegistry.instance.create<T,R>(serviceClass,params, callback,filter);
}

@JvmOverloads
fun <T,R> ServiceCall.enqueue(params:JsonNode, callback: T.()->(JsonNode)-> Call<R>, future: Callback<R>?, filter: ((Call<R>) -> Boolean)?=null):Call<R>{
    return ServiceRegistry.instance.enqueue(serviceClass,params, callback,future, filter);
}

@JvmOverloads
fun <T,R> ServiceCall.execute(params:JsonNode, callback: T.()->(JsonNode)-> Call<R>,future: Callback<R>?=null , filter: ((Call<R>) -> Boolean)?=null): Response<R>{
    return ServiceRegistry.instance.execute(serviceClass,params, callback,future, filter);
}


@JvmOverloads
inline fun <reified S, T> ServiceRegistry.create(params: JsonNode, noinline callback: S.() -> (JsonNode) -> Call<T>,
                                    noinline filter: ((Call<T>) -> Boolean)? = null):Call<T>{
    // callback()(params) sits inside a lambda, so the Call is built only when createCall runs that
    // lambda against the resolved service.
    return createCall(S::class.java,{callback()(params)},filter);
}
@JvmOverloads
inline fun <reified S, T> ServiceRegistry.enqueue(params:JsonNode, noinline callback: S.()->(JsonNode)-> Call<T>, future: Callback<T>? ,noinline filter: ((Call<T>) -> Boolean)?=null):Call<T>{
    return enqueue(S::class.java,{callback()(params)},future,filter);
}

@JvmOverloads
inline fun <reified S, T> ServiceRegistry.execute(params:JsonNode, noinline callback: S.()->(JsonNode)-> Call<T>, future: Callback<T>?=null , noinline filter: ((Call<T>) -> Boolean)?=null): Response<T>{
    return execute(S::class.java,{callback()(params)},future,filter);
}

@JvmOverloads
fun <S, T> ServiceRegistry.create(clz:Class<S>,params: JsonNode, callback: S.() -> (JsonNode) -> Call<T>,
                                  filter: ((Call<T>) -> Boolean)? = null):Call<T>{
    return createCall(clz,{callback()(params)},filter);
}
@JvmOverloads
fun <S, T> ServiceRegistry.enqueue(clz:Class<S>,params:JsonNode, callback: S.()->(JsonNode)-> Call<T>, future: Callback<T>? , filter: ((Call<T>) -> Boolean)?=null):Call<T>{
   return enqueue(clz,{callback()(params)},future,filter);
}

@JvmOverloads
fun <S, T> ServiceRegistry.execute(clz:Class<S> , params:JsonNode, callback: S.()->(JsonNode)-> Call<T>, future: Callback<T>?=null ,  filter: ((Call<T>) -> Boolean)?=null): Response<T>{
   return execute(clz,{callback()(params)},future,filter);
}



/**
 * Blocking POST whose result is whatever execute returns, which may be null.
 */
fun HttpClients.post(url:String, body: JsonNode, builder: (UrlInfo.Builder.()->Unit)?=null, config: (RequestInfo.Builder.()-> RequestInfo.Builder)?=null):HttpResponse?{
    return execute(postRequest(url, body, builder, config));
}

/**
 * Same request as the blocking overload, but queued; the result arrives through callback, and the
 * returned CallInfo refers to the queued call.
 */
fun HttpClients.post(url:String, body: JsonNode, builder: (UrlInfo.Builder.()->Unit)?=null, config: (RequestInfo.Builder.()-> RequestInfo.Builder)?=null, callback:ResultCallback):CallInfo{
    return enqueue(postRequest(url, body, builder, config), callback);
}


/**
 * The builder, if given, adjusts the URL parsed from the string, and config then adjusts the
 * request builder.
 */
fun postRequest(url:String, body: JsonNode,builder: (UrlInfo.Builder.()->Unit)?=null, config: (RequestInfo.Builder.()-> RequestInfo.Builder)?=null): RequestInfo {
    return RequestFactories.newRequestWithUrl(url, body.toRequestBody(), builder, config);
}

fun HttpClients.post(url:UrlInfo, body: JsonNode, config: (RequestInfo.Builder.()-> RequestInfo.Builder)?=null):HttpResponse?{
    return execute(postRequest(url, body, config));
}

fun HttpClients.post(url:UrlInfo, body: JsonNode, config: (RequestInfo.Builder.()-> RequestInfo.Builder)?=null, callback:ResultCallback):CallInfo{
    return enqueue(postRequest(url, body, config), callback);
}

/**
 * The URL is already a UrlInfo, so there is no URL builder step and only config applies.
 */
fun postRequest(url:UrlInfo, body: JsonNode, config: (RequestInfo.Builder.()-> RequestInfo.Builder)?=null): RequestInfo {
    return RequestFactories.newRequest(url, body.toRequestBody(), config);
}


fun HttpClientConfig.post(url:String, body: JsonNode, callback:ResultCallback){
    // If building the request throws, the error is only printed and callback is never handed to
    // the client.
    try{
        val req=RequestInfo.Builder().url(url).body(body.toRequestBody()).build();
        ClientBuilders.enqueueQuietly(this,req,callback);
    }catch (e:Throwable){
        e.printStackTrace()
    }
}

// Returns null when building or running the request fails.
fun HttpClientConfig.post(url:String, body: JsonNode): HttpResponse?{
    try{
        val req=RequestInfo.Builder().url(url).body(body.toRequestBody()).build();
        return ClientBuilders.executeQuietly(this,req);
    }catch (e:Throwable){
        e.printStackTrace()
    }
    return null;
}
