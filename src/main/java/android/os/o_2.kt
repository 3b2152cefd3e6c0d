package android.os

typealias o_2 = ToastHelper
