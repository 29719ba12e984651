/*
 * Builds a full-screen WebView that shows an error page and hands it to callers through
 * getErrorView. The page is either built-in markup or the markup GmuUtils.getString returns for a
 * given file path. Both paths go through createWebView and getHtmlRes. createWebView turns on
 * JavaScript and registers a client that runs a bridge script when loading finishes. getHtmlRes
 * splices the same script into the markup before the closing html tag. The script defines
 * window.LightJSBridge, whose reload and error-info calls forward to window.callnativemethod, and
 * destroy detaches and releases the view.
 */
package com.wellebex.gmubase.error;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.wellebex.gmubase.utils.GmuUtils;

import java.lang.ref.WeakReference;

/**
 * @Descripation  错误页面
 */
public class ErrorViewWrapper {
    /**
     * The view built by the constructor. It stays null when the context was already released at
     * build time, and destroy resets it to null.
     */
    private WebView mErrorPage;
    /**
     * Held weakly so the wrapper does not keep the Context alive. createWebView checks whether the
     * referent still exists before building.
     */
    private WeakReference<Context> mContext;

    /**
     * TextUtils.isEmpty is true for both null and "", and either selects the built-in page. Any
     * other value is treated as a file path rather than as markup.
     */
    public ErrorViewWrapper(Context context, String html) {
        mContext = new WeakReference<>(context);
        if (TextUtils.isEmpty(html)) {
            // The built-in page calls LightJSBridge.getErrorInfo on load. When the callback's
            // result has success equal to 1, it replaces the text of the errorInfo paragraph with
            // res.data.defaultInfo; otherwise the default text stays. The button calls
            // LightJSBridge.reloadCurrentPage. This markup does not define LightJSBridge;
            // getHtmlRes and the onPageFinished script add it.
            initDefaultErrorView("<!DOCTYPE html><html lang=\"en\"><head>" +
                    "    <meta charset=\"UTF-8\">" +
                    "    <meta name=\"viewport\" content=\"user-scalable=no\">" +
                    "    <title>error</title>" +
                    "    <style type=\"text/css\">" +
                    "        * {" +
                    "            margin: 0;" +
                    "            padding: 0;" +
                    "            text-align: center;" +
                    "        }" +
                    "        " +
                    "        .error-image {" +
                    "            width: 40.6%;" +
                    "            margin-top: 45%;" +
                    "        }" +
                    "        " +
                    "        .error-title {" +
                    "            font-family: PingFangSC-Medium;" +
                    "            color: #000000;" +
                    "            font-size: 3.75em;" +
                    "            letter-spacing: 0.79px;" +
                    "            margin-top: 5%;" +
                    "        }" +
                    "        " +
                    "        .error-message {" +
                    "            font-family: PingFangSC-Regular;" +
                    "            color: #999999;" +
                    "            font-size: 2.75em;" +
                    "            letter-spacing: 0;" +
                    "            margin-top: 5%;" +
                    "        }" +
                    "        " +
                    "        .reload-button {" +
                    "            width: 35.6%;" +
                    "            color: #ffffff;" +
                    "            font-size: 2.75em;" +
                    "            margin-top: 8%;" +
                    "            margin-bottom: 8%;" +
                    "            padding: 25px 0;" +
                    "            border-radius: 60px;" +
                    "            background-color: #3880ff;" +
                    "        }" +
                    "    </style>" +
                    "</head>" +
                    "<body>" +
                    "    <img class=\"error-image\" src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAVgAAAD+CAYAAAB/Xh0HAAAAAXNSR0IArs4c6QAAPztJREFUeAHtfQl4XFd997kz2ldb+2LLkrzvduIktpMAWUkpDRBaUmihZSmlpeVr6UJfy+v2pe8B3d5rga8pvJJCoAQetCwvQOzEZPGSxMSWHSd2bGvxIlmbJUuypJFm5r7f78p3dOdqZjSr5s7M/3zf6J577rln+d3Rb879n/+ilCRBQBAQBASByoKEi4kIgCFQAZ+MY7F8QgVTMmGBoJBAGiq4rmTkvTjVHm0Tw5OCqEhTNDwtRVcBqGnbUe0YyuMAXlLm3bJrJX/hMnK5kIZsnvrq1gN/3GhsCZi9fTkcr5CWQCuEygcF5BHyTZR5ZMYwzx6Lgc4L2XtDsMuNNNlM80CZl0fsEC9GjjbDpzPsr09JcGdq5Yn72YPdnnvQbcH3odl3lWmKB6ynLFZwZ8DLVZcbJ4lqEfQpr5xOx/sJxOy4Pmhh+E/yyZZIhvV/IEskfKVDlhWyoXN3oHbvBfdodaLEwEhEBBIMQBLj3lwgUZCcUPPI2zS42IgrBoXDMiBTG1sb5k3mqAnCgGuqVfqDw3/rBbUH86ydsuXZ3k/B5V4IfPADcxKUgVcGT9/MZuD7MgoiBOIeiB7CSnB7bDVJp2wkJgB6x1/ddutKX2Tvw+vsGU2grmbBqkwVrzLmC8bVmgJrBZMrRkOq+K2NeftEYFCaIBN5f1chJuh1H7SHrq6n83RzDkxKWqlc9/LnqcxtLSLtZ20ezRA3RtUlYAMrWPcKAjfKCsfnPJhMwDQPCL8AWl9wsu0+ns9A2zrGW4kLQeOUa2t5dBpVcwIHWx3pZmdvV4PbtK5A9UBYE7Pqxn9G2PR6BEY3oRK3MhaPV7ZgF3Tf7JcxdpDW7eG7kbNbb/LtV3K+hY+OqYiOGtKxvt9tMhqp7PpjBr2WrYFS2NoPbbgOJqrdx+P/4X9SJiTQj+dG89zyNXTtY7y2gS/p31l0v9BDR7Y6z6CaXyF3e5SXzCrSy9M5sJp+T3j0TruCWpFTOGKnXRiBq0Q4nWjUEupXHMLPyFPBKhPSEmAgBW4jFgv1wKnSQSQJ0eWnyRazXLgIlJ3nQzsrDbU9HjEvSHLGdUMM/DmtZTNHj5DU4ZmvMwSH35zpVWzAwp4rTPbg9IJfqN9swzY2zGjlEOSpFi0eHn2Dq9BPLdmo4SOIWyvQy7oYsPGcjqWXTOKrfjVPpWwYTh/8FJk0z6NshPkaV1/Ju5bP1p9Xs8ozcMGp3yoqV+WA5rmbt93P61EKiC2DzmwKfXPHxfm3h8SgHGAaKr84kYHgIbd6CVn3NwgLOfUZ0RfUdJwrDVlnlAqFhsCatUaQBKoZ7Jhnk5UKQSbOKNNoCWrXKxpKrKZqFD+LIP2tVm2s1jZvNu3Cbu+j9wkuOmhH2s0vd4tnbx0ESKEnGxCHMUgZNnvYkRy9IZzAqIm4sZ13VM3WX4w7ZrwsMnLIf+yb8AD4pJI2bWOHdVkcmRKLs5cHF3Rtmyx5Wm7aeLQb9KxcLc38vyR8DGjHYK/W/I/lI++ETmTQlOcrN3r3FRYyAXGEuRrcHi7nO4ABbxYHYXvbxrqNHc3NaWjpbcqIvt6cHOG/eP/UvSJyjq/P2zB3yjPdcUPTq5Lva+h/7g1fj3tiGNnl7PLbV1d9rDzHt/zwJGV2mm6ODnoAohTgtaDOAijIXz3OHWVkG9uaFFNBKqrOJbRcXe2v65GWnt5r7Zk5d6ZkxCsqC67AsI+FRO+Dxzey0j5mi7rfXi4dvjSR1LG3WwBbHYg8OhWwuiHjd3+TOgaVP9I1qoVSj2kUuR6XPVqRg5RUOeT89Wjm/7eBLvV1Wvq+MQJo4RcY3p8PMSaZlo+GVwV7ABzp2/hONwgJHPdwOKROV3HqzjKUTVM4t3hWhAlLeWsKbLYHBl3YyWDQ5Ynx69bNn0Zv1evC/xJK1S+3iiqYSzAi5+91uR7Bi98ScpcQfV9cpfrzCKqxcnlsVHPSjSrC3DEuetNIibWAaP8wyaOszvFwkkj2uBOhV/eYZKyg2BNiG3CmUr32sCunkTyWJ1E5kvVNk3dsAl1+mnu/DyEefqaNswI3CenG+Vmy2f8jvrWvt8dsoqh0h1OfJx5DqHh0nrr1yizFWtYDwmGrX9iqMFkTUu8NfT6+VHYOxCbsLaIFgaPw2RCXsFvIxZAh49cwbdKl6tyTD5kwpHydffgoZhtdc+7j3GOvYTrvYt+HsM5TaYrw4kdI0BhBjXa06Z+QODrIRnXYN3rhHpfl8Y5FubUr/TPmNeDVUB9lp0qDbr4V5Wuyfit3Vpg0ujrIJ2CZMF/vrT8+Z3vUhvfdqTfE2vQWGZ6Yrc5QSl6/fpx7pX37rpf7eRTwXQtYw8zy8QhvKBTs5Drc8uqVNsRgZrrQbJpcSAGYtbHrn5v4F8p1DP2Pcq9OA1/ZzHDCjZjY4FeWjuBYXdyMfCoJs/vmXBHXhq8aDzXvmfrRAm+lC/t3g+uPs5E0UnN1IcOwoTtYmGyF7J+OqhpGnG9LOAC2RgpfR1n4/PA//NgSqx/ZYlhrvXm1P3U5TNmmDBGTHB8trZ78DDeWIZRpl92sPdu3wAzuxrr6FxiXVLbEgGLo0PPJunlEp9jNCtqjfL2MvbAfhBpr9U/MgWgg8A1Yr9onsTb+7KbjqTVUsHGuQGRXcDgXFfyiZ3LivO1xdRdozWmmyKQLJLJRtjY0pZUlidqkgEgnw7r9O4tobUBmfnczrwdE5wCYzVXJLYzpvK8I8KaNo2WOppM6gfGMr48HtvjbOEUWvlPGKoHSYlRA87uk5urU96xYQgQLE08+yWcGnIwLr5F2kZ70DLfV4dbOW4H2e0YW/RBazxBwCo4ScgQcfNqAJ4bVrOVHHCB3SLwO+R13vbDRg8QzB6wPXxKVoOF6PB5BK9gJoJO8Uxgaih4JX7e04YnzwWq6Z5vLDfXuLJ+6+n7Zs9kyiqPZwLbj+0v7q+Fb2h2w79aYXjQH7+QNb2m0jRVMfGB6nJH3UgWyGOb5kaSt7TAddQbTiB4vHjyZdw9BrKpf+EfQt+Nmm07VoAfLdRXd9zYdxy70ZmvmlUJ0VqvdqzMBzYx4LQnnfHpH1YK1NpvC9xpRWiysOdWOZJqfDA1zzLeE8zlEcLXHVaXfRrntuYwIMAoVhfp8KgJXw2pjE+YVWAbKCBbcKjlxXDH0oJ/NujEFvNvqnFa9X8X6XdwixYLxMdAH7fs+Gs92QBv+tKTKaMNPkX8YjgMGoHpg9hHz0+FI9ldrKwFrlLuw+kKr+O5y+3oNHaj56KGn4W9W7ibtHP8+KsfLHhAMJs9WR/qXdsS6mH2AXZgC+YNn8o1AXrtuAL1fVOyEO7jd3b8Yis3N2J3j4KL4kLvVduYJvGa9HwM5H3uKQvSO5x75v9cvqsifX/FlAHspWfoUMwC4bALFMQeGrxhOv4H/5Vu2+16feOqnGPzXN8kdoD5ApgtLL2TfXgPpuXx70n8OB2oJbbr5HhKOyRVRiHCGfvBFGobb+GvoPY6+57xHT4Ra4OXVSW+dmZ0qHyZO2S8XcZMyOnk1GYUh6fQ2Cyh/YO7vtzFD3Aw3mxrlvNS9d5Tuw1QsOyR24rVPOz/HR/kYqQ0q3m8WY8EnFevB1YzBUFtsvYRFfFwgRgbvtwNa6CGyi1F+uGq/g9/5IIHdI1GfsDjeuMyUgyoPZj9uUu9sWrdm3Vyn6FC5lrL4FSKFgdIMP/dzXOzrEOVUKgsaUtuBVBQpu1WgBRA4TW1pIwqRGjd0HqqUUl7bdHj9stWx5BagZeo77U8Fft+2cKs/Cvt8Gnk+zlhRIq2YGd1aATS3k01EbEm5Ye0DvBgbLhijz1jdONpZRrvlfSWBBiSSx+bZmpSNvC6EtT0Zd2u+89m+DNNsKyC0cObtMXF56Unn/DrbSu5nlzf9X0GOLbuzLF3BrG/TbxqQ/Y9Wmr9WIf6trfvhdakUg3H3SMCoq+9qq33LeffEekLr7Oab4J12fNA+/72p6UUQ3HoKRlHw6LQzbxtH+v6JoqmMiXrTqtRYltRt+kV9M9pM8P1ozR59oNNSPmLf9p/96VdoHYSgMPuKtc3LbdyUzr7WrCKm3RtEk+cCTNvRJ7Pj9iPh7hDp11Qi2TX+bfHpjzRX3DJLaT5oGuatpbZVsyqcO2F27cr9s8x+uu2ZdqlXnjfjnmTYHXu5bNdqQJLvSGUzd9bahVMf7iOGhZxdxAfRzyitYrzR2NnTJ6PG4qO/W1Hcjg66uoy6E3QLnM7TQmWYbwBdxymhQD4+K+NJvLzHpddi6HkQKhk1qfVNb5UZX4dqQdEgs3vMk/5zkenX+RVXkxf33P+q+NYG2lacX/2UrBtW8pTXVrjdI9eqdfHU3HTpmDIY8BxKHrWUiWMdtBWqmdNQmuPL+2YSdKudPdBRF2lNnMO9bpWhP2xaE41d3iv7CD4OhJ1wQFPz5/bc18xU8Zn2PZWqkHpWdd0+rUa2g+dkN3B0TsxE7gXnN9cjvMM7GHpKzWdmX27HrsO3Lm7bVO3pavbonrfVsx56Hmw4sVWTvAyCOUltjKnQ8HV/f+OlV/+R5EyelPTEMB7Rcg3z5V/c2bJk4nzvzzRujvHVUj3NAuOSqC9tk+hUkt5RuYMesS7bNX09eQ2CzEG//6z3OCL1WcVbpwXfvZ0V86K2abhz+uI9UMWTxz2MFrcCl8snPR5X/r5/zxvtff20f2SFGG4lqE74hGWJbVRhuMnjpMxlnFAllX4fGJMIVMvqEr+Vb/RgrYRaoN/6ZR0SSDYpttf+yW/iTb8ErMGWwmmhXWoMX9OYDRCAxzWXT5pPX87xsMttkdatq1+2Jeqq4M8W5YxM9t8IYbVLq5ZCJN+ewYzhK+WXxWkamdMiqdBjTvqaJ82xN8K+nIbfr8RyK3+SZ6m/3EslrsVrCwllbsKqfUqyK5mJWGTLvMUYxvl4fqyjjdJVRlXPMr6Qm8AafqAZqSepqQiaiCJ7VqVu1rNZnNXOt7ym2R0Wn73vm43q2VltTQr+6atsyrvbvS96IM4nbs2vLaPtLH/2o+aVy2KvpUhv/KzYrQ0a1hk7vKJkfb0CLfKa+X2/xsyTSqKmaD7kgGBWmfv2fOn1Nta/zObxQ/s76lb6w42uGtXnLd7y4O+bt7fU4+o6Sh+JIE4ECy4Y7xGWWmt+Ac/+SZ0KWEwo41BkxvWNsZiErNIbCtqrPapvxdVuQL9+L+RIBOdMIWXdKk6SqBx8/dlwgWXc0CX8uFK9eCrb9lGj5RzHCvj6s7q1B7Rr/RuodKbWtqs90tkm1Iaoml1M7rZVwtvtUcV8ndwhqT86UTpKRDumMyzmpyvNVzipwHE0HsIkO3KyMpdKVaKR1bbL6p5lbmpx1a7/c3mn1KtGwG59E6dRUW7rbepFzpuE9T72ifAG7ea3ohZZaW23pvsxtlN7arb2T/sMVxbzWtxW1WIu+eVxz53jnV9v3L0/3/qr/97ut+rzVZ/pzFnVW/PN+OOfHW2f25SLJyJ/fWwXXW+UdNGW6+/uN8U2wfuc61Wiwl4Oo9jcaVhz1E7jp5h1O1r3v01gHrXqxcqrwdp1Fbbz0hOuZq6taVtSPGqqYtqb//cTPTaiAt1uLbE6OtnTaVF6kvXdlWRt3ucP5fZYVunCC/I6M3XrsybvmeXPqunPpqa6fFR8aGtlitahqbMjnLK1dqHtdtKFN98MTq2e7Z8Nzjq1Y3dHP33uDUYb8Lc1qrNc4P5lkJxGbpuSdqzd2VrIiuY3dvOY3uZrPkNrXiWgbXSd4TG11hEZ2zWzR7TKTW/7GYsdEYK71Z3ivAVHt9E8Wpm21eHlmTJtHk9mqKm0Jds1m4hOuS7nR6Jeqh3q8DrK+DdmUPPPVPHT5x+dLahR7zW/NjFnz3GJZXd8xd6Y1cbstlhtJquBuGz6U07VjT3j3G6fAvjWmUz2rVmC6t4tSXTJYLGJSN4r8Wfn5bmx+W2+iqdqqJdKPh88m5/Q2r7c8bVrK1Y7t3y6MvzV5x2r71o6lDfuD9ZYOoSXLu81Ac3xqGjPnu3JjJ1VlWtiTVCVVvPGN3rqz/XCeo6h6gGKwJuq1ZTmumtLvWJ3L/fcJrLy5mcrfTYjZxm9bDuXHcQN6tjaqdxzKZXzirDJtQfjT1oWJ9ZbZlX39Ht16d1JuiVeXplXr5oJq3C7+pvZ7++WWW+qvmW5bnPerGyY9F4pVZ3/d0Xt3Vs13B0vrrHp7Nma2rcsrbpcjrPWV9cHa2jqtnjjtu9OlWcjbdfkK1aC6Rdt8D7bvEyzv+y9MUvhlpWT1Bsj9tzt3c3ptSrZSqNXS+rRT5VSb+T3rQNZ1T9uZ5MvVRxP5WcXzFr7raf7dxGpt0azf6Xzk3Du69VXTXYqiHquVZxfXZsLf6f9Lts7q6uutY9wU7q3zOZu8yWvXmqtp6zXXxLd4lUXdq5YVl7VntgqVd+lXZkZ9V0Z01+7+7VrvHZ2f0Wzz93vLfq/+OvrWnnh7YOnpHrdmbNQz2vF3vt2rrVWWv5mfXnNKxujXHyPFf9YL32fvnv1lvqzupWtz++b0AzPGfLjW5KxOLz8flcx8Wr7OpnWTzkqv9B1XtbL+UZvt7VL7+0VX9z0L7uZqyGvz/XdnaL+m5/7b2z5jvvqz2zN0yunVdUy9Nln+2P1bXvWz/Z2Lb19bfvzVq+uWX3lw7S9duHWvP3XLfdLw2HHSqX/4vLbBsnbcu3OPa4b1ZZ7Xr3fdmLWs/tt11nPmmy+kFtL/OP+qVP4lW+T/bb/z7m6Hrv31uXPyN6urVvf2VN/q1+X/rU/PnOdJvlj+kvntP+3qY2+n/P13xlrd91xnv1bv/3m6r07zl/X+t8t+Ur+uMr/vQv9b9V9n8K6u3/t9v1mxr/O9lW3e8QqqtTy+f5XN3yq6m5mrp+lVtXUv++7WqdzFm/b+PWP/XruP/3VV7f13/1T/s9m81X/hvfm7Vtfu0Xq1ut/6j//u/+1/v/r3/fdZ63/+d5+r1Tn/u3/u51T//v/vnS/r+mv7v/ba9/1rVfX//rpH/zfr/3r38bFf9V1f+Hv97vftnf/5/Lvfzu3V/+t+3LrFtb/9H9x09HYrrmfzvfX//s16/rqd6b/4v2ec//f2Pv/4//9/dWfr3s6s0tbe8Ozq9/5/Vy9Vefu9uJff/1dX3GuPtrpfrz3+v96T7P9f/1f/9LVs6/OT7fz/v/++r/8+u+/1vd9/9uNrb/X+fP+dM++vv/ZT/8c/3/rX8v+lWn+V97X3/1v/fdX+/u6+3v6bW7t/9/1//c//f9P3y9/+23O5j+Pe7G1v6+v6f82fXf3a/f3Z3+u/+fu5/71z7v3P/z/3v/X3n/f3xl3d3f7d/vX3/u6/3+t/nb1P+eX38v59b//Xzr3/f3X7fuP3/73Z/u/+r5+/9/zn/v/2/7//X/8f//3/p/+v/9/37/5/+v/+f/9f+v/+f+/q/+3/o7///vXb+/+ff9/pN7/r/O+/v//9X9f+/zz3/j9///9/q3//+rvXf53/8//9///9/5P/3+9Hz/d///0/d3v//vef+v//+jXff/pv+f++/+a97/++r8//6/7f3v7f/bv+/fd/v+9/+7n+v8s/7//vt/ff/P/9//Xv//b/k/v+nd7/9/e9m3d/t/T3vu7f/+d/f//e/yf1+3/+/vZ/fv///D/7v/x/59e//u/9/J///+9/3/3fe/+fO9vfv+9+19+vR+6/+fX6f9XX/+7v9v/7nr/f3v/f3+/f7//3v+/z/9n9f/3///v/9f//+a+7//L///+/rf/f/+++//v/7f/t+7///9//L//5v//9v/+7v//f2v+//6//3/f+1+//3/9f++9v+5//f17//v/e+//nf+f+/9d7//+fr/+/z3/P/z//n//v//89/v++///vvf/+vd/f/v/3/7/n/+/3/6/+f/+Ov//3v+1//P+f+v//5+/+//5/9b/3Pu///23//fb/+8++9f/z/+/+/v/+/v//v/X+//v6//3n9P//+/v/f/+/+/+e+9f9/f2//ff/d/+1//+9/+/u/9v//+//7//v/v+7//8b/+/O9/7/+9/b/+/9/+/+f/+3///v/97/7/+/v/+X//7//9//+rf/9f/r//v//v/////q///9/z/+//f9///v+7////5/v//v//t/+7vP//9/3+//6/1//v////+//n//3///9////////3//79//8///7/7//9//////1//f/9/f//////v///n///33///3/+//3//f//////+///////9////////+/v//+//v//f//////////////f+///P7//f/////9///////////////+b+//+f///97/3//9////////////++/+f/v/3/////+///f///P/3///////+/n/v/+///b/////9//+///f7////////3//7//v/1/+//v///f/+/f//Xf////3///9//9////+/////f//////+////////v//////v/////////////7////////+/f/////////////////+//f//////////+////////////////////////////////+////////////+/////////////3//////////////////////////////////////////////////////////+//////////////////////////////7/////////////////////////////v//////////////////////////////////////+/////////////////////////////////////////////////////////////////////////////////////////////f////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////8Aj+dEdvJMV9sAAAAASUVORK5CYII=\"/>" +
                    "    <p class=\"error-title\">页面加载失败</p>" +
                    "    <p class=\"error-message\" id=\"errorInfo\">网络或服务器加载超时</p>" +
                    "    <button class=\"reload-button\" onclick=\"ref()\">重新加载</button>" +
                    "" +
                    "    <script type=\"text/javascript\">" +
                    "        function ref() {" +
                    "            LightJSBridge.reloadCurrentPage()" +
                    "        }" +
                    "        window.onload = function(){" +
                    "        LightJSBridge.getErrorInfo(function(res){" +
                    "        if(res.success == 1){" +
                    "            document.getElementById('errorInfo').innerText = res.data.defaultInfo;" +
                    "           }" +
                    "          })" +
                    "       }" +
                    "    </script>" +
                    "</body>" +
                    "</html>");
        } else {
            // The argument is passed on as a path, so literal HTML given here would be looked up
            // through GmuUtils.getString rather than shown.
            initErrorView(html);
        }
    }

    /**
     * Returns null if the context was gone at construction time or after destroy has run. Callers
     * place the view in their own layout; destroy later removes it from whatever parent it has.
     */
    public WebView getErrorView() {
        return mErrorPage;
    }

    private void initErrorView(String filePath) {
        mErrorPage = createWebView();
        // createWebView returns null once the context has been collected. In that case nothing is
        // loaded and mErrorPage stays null.
        if (mErrorPage != null) {
            // If getString yields null or an empty string, getHtmlRes returns "" and an empty
            // document is loaded.
            String htmlResource = getHtmlRes(GmuUtils.getString(filePath));
            mErrorPage.loadDataWithBaseURL("file://" + filePath, htmlResource, "text/html", "charset=UTF-8", null);
        }
    }

    /**
     * The built-in page has no file of its own. The base URL and history URL are both taken from
     * getUrl on the WebView just created, before anything has been loaded into it.
     */
    private void initDefaultErrorView(String htmlContent) {
        mErrorPage = createWebView();
        if (mErrorPage != null) {
            // The built-in markup ends in "</html>", so the bridge script is placed just before
            // that tag, inside the document.
            String htmlResource = getHtmlRes(htmlContent);
            mErrorPage.loadDataWithBaseURL(mErrorPage.getUrl(), htmlResource, "text/html; charset=UTF-8", null, mErrorPage.getUrl());
        }
    }

    /**
     * Inserts the bridge script immediately before the last "</html>". For
     * "<html><body>x</body></html>" (length 27), lastIndexOf returns 20, so the result is the
     * first 20 characters, then the script, then "</html>". Null or empty input returns "". The
     * search is case-sensitive, so "</HTML>" is not found and the script goes at the end instead.
     */
    private String getHtmlRes(String errorhtml) {
        String content = "";
        if (errorhtml != null && errorhtml.length() > 0) {
            int contentLen = errorhtml.length();
            // lastIndexOf is used so that only the final closing tag counts, even if the text
            // appears earlier, for example inside a comment.
            int index = errorhtml.lastIndexOf("</html>");
            // No closing tag: append the bridge script at the end
            if (index < 0) {
                // For "<p>hi</p>" (length 9), index becomes 9. The script is appended after the
                // whole text, and the tail substring(9, 9) adds nothing.
                index = contentLen;
            }
            content = errorhtml.substring(0, index);
            // The script returns early when window.LightJSBridge already exists, so the second run
            // from onPageFinished keeps the first object and its callback table. Each call or
            // getErrorInfo registers its callback under "hsbcb_" plus a counter that starts at 1.
            // callbackFromNative looks up that id and ignores unknown ids; entries stay in the
            // table after being called. Calls to callnativemethod are wrapped in try/catch, so a
            // missing native object only logs. Finally a "deviceready" event is dispatched on
            // document.
            content = content + "<script>(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage,getErrorInfo:getErrorInfo};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callbackFromNative(callbackid,result){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result)}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function getErrorInfo(callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;try{window.callnativemethod.getErrorInfo(callbackId)}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();</script>";
            // The remainder from index onward is re-appended. For markup with no closing tag this
            // remainder is empty.
            content += errorhtml.substring(index, contentLen);
        }
        return content;
    }

    /**
     * Returns a configured but empty WebView, or null when no context is available. Both init
     * methods depend on that null result to skip loading.
     */
    private WebView createWebView() {
        // mContext is set in the constructor, so in practice this test matters only when the
        // Context has been garbage-collected.
        if (mContext == null || mContext.get() == null) {
            return null;
        }
        WebView tempWebView = new WebView(mContext.get());
        // The view is sized to fill its parent in both directions, using LinearLayout parameters.
        tempWebView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = tempWebView.getSettings();
        // JavaScript is needed for the bridge script and for the built-in page's onload handler
        // and button handler.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // The built-in page's viewport tag sets only user-scalable and no width, so its layout
        // width is left to these two settings.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Text is fixed at 100 percent, so the em-based font sizes of the built-in page render at
        // their written scale.
        webSettings.setTextZoom(100);
        webSettings.setDefaultTextEncodingName("UTF -8");
        webSettings.setSupportZoom(true);
        // Bridge script injected again once the page has finished loading
        String jscode = " (function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage,getErrorInfo:getErrorInfo};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callbackFromNative(callbackid,result){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result)}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function getErrorInfo(callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;try{window.callnativemethod.getErrorInfo(callbackId)}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();";
        // The client captures tempWebView, the same object passed in as view. It is registered
        // before any load starts, so it sees the first page load.
        tempWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // evaluateJavascript is available only from API 19 (KITKAT). Older versions run
                // the same code by loading it as a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    tempWebView.evaluateJavascript(jscode, null);
                } else {
                    tempWebView.loadUrl("javascript:" + jscode);
                }
            }
        });
        return tempWebView;
    }

    /**
     * Detaches the view before destroying it so it does not stay in a live hierarchy. Setting the
     * field to null makes repeated calls no-ops. The wrapper cannot rebuild its view afterwards,
     * because only the constructor creates it.
     */
    public void destroy() {
        if (mErrorPage != null) {
            ViewParent parent = mErrorPage.getParent();
            // getParent may be null or a ViewParent that is not a ViewGroup. Only a ViewGroup can
            // remove a child, so other parents are left alone.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mErrorPage);
            }
            mErrorPage.removeAllViews();
            // After WebView.destroy no other method may be called on the view, which is why the
            // field is cleared on the next line.
            mErrorPage.destroy();
            mErrorPage = null;
        }
    }

}
