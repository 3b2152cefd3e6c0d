/*
 * Jackson model for one page of a paged response, mapping the JSON keys "total", "pageNum",
 * "totalPage", "pageSize" and "list" onto renamed fields.
 */
package com.xc.nsla.net

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class PageResult<T> {
    @JsonProperty("total")
    var amount:Long=0L

    @JsonProperty("pageNum")
    var page:Int=0

    @JsonProperty("totalPage")
    var pages:Int=0

    @JsonProperty("pageSize")
    var size:Int=0

    @JsonProperty("list")
    var objects:List<T> = listOf()
}
