package bidding

import com.homework.fastad.model.CodePos

/** How a client-bidding round ended for a code position: won (with the runner-up) or lost (to the winner). */
sealed class BiddingResult {
    /**
     * secondCodePos may be null, so a win must also handle having no runner-up.
     */
    class WinResult(val secondCodePos: CodePos?) : BiddingResult()
    class LossResult(val winnerCodePos: CodePos?) : BiddingResult()
}
