package com.wellebex.filegmu;

/**
 * Progress, completion and failure callbacks for a file download. errCode here is a String, unlike
 * IDownloadCallback's int codes.
 */
public interface IFileDownloadCallback {
    /**
     * 文件下载的进度
     * @param progressAmount 进度条的当前值
     * @param totalAmount 进度条的总值
     * @param isFinished 是否下载完成
     */
    void onDownloadProcess(int progressAmount, int totalAmount, boolean isFinished);

    /**
     * 下载成功之后回调的方法
     * @param isSuccess 是否下载成功
     * @param savedFilePath 保存在本地的临时地址
     * @param strResp 返回参数
     */
    void onDownloadFinish(boolean isSuccess, String savedFilePath,
                            String strResp);

    /**
     * 下载过程发生错误的回调方法
     * @param errMsg 错误信息
     * @param errCode 错误码
     */
    void onDownloadFail(String errMsg, String errCode);
}
