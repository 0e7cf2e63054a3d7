// Stand-in for the Baidu Map SDK's DrivingRouteResult (stubs/android): type only; the app never asks for one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
