/*
 * Callback for a sticker click, giving its position and its sticker pack number.
 */
package melvivio.stime.module.camp.listener;

public interface CampStickerClickListener {
    void stickerClick(int position, String stickerPackNo);
}
