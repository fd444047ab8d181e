/*
 * Browses the repository. Category tabs, a search box, a sort button and a refresh button sit in a
 * header above a list of pack summaries, with a status line at the bottom and an upload link at
 * the top right. Changing the filter, the sort or the search calls reload. reload asks RepoClient
 * for a listing and fills the list when the reply reaches the client thread. Each reload and each
 * keystroke takes a new value from requestGen, and only the holder of the latest value may apply a
 * reply; typing is delayed through scheduleReload. Clicking a row opens PackDetailScreen with this
 * screen as its parent.
 */
package com.teltera.bodgeneticsrepo.client.screens;

import com.teltera.bodgeneticsrepo.api.PackDto;
import com.teltera.bodgeneticsrepo.api.RepoClient;
import com.teltera.bodgeneticsrepo.client.widgets.ImageCache;
import com.teltera.bodgeneticsrepo.config.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Main browser: tabs + search + sort on top, pack list below.
 * Clicking a row opens {@link PackDetailScreen}.
 */
public class RepoScreen extends Screen {

    /**
     * The list begins here; the header buttons at y 32 with height 20 end at 52, leaving an 8 px
     * gap.
     */
    private static final int HEADER_H = 60;
    private static final int FOOTER_H = 24;

    private final Screen parent;

    private PackDto.Category filter = null;      // null = All
    /**
     * Holds one of "newest", "popular" or "name"; any other value shows as Newest, and cycleSort
     * moves it back to "newest".
     */
    private String sort = "newest";
    private String search = "";

    private EditBox searchBox;
    private PackList list;
    private Button allTab, markingsTab, palettesTab;
    private Button sortButton, refreshButton;

    /**
     * Drawn at the bottom and replaced by each reload and its reply.
     */
    private String statusLine = "Loading…";

    // Monotonic id used to ignore results from requests that have been superseded.
    private final AtomicInteger requestGen = new AtomicInteger(0);

    public RepoScreen(Screen parent) {
        super(Component.m_237115_("gui.bodgeneticsrepo.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int headerY = 32;
        allTab = m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.bodgeneticsrepo.tab.all"),
                        b -> setFilter(null))
                .m_252987_(6, headerY, 44, 20).m_253136_());
        markingsTab = m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.bodgeneticsrepo.tab.markings"),
                        b -> setFilter(PackDto.Category.MARKINGS))
                .m_252987_(52, headerY, 72, 20).m_253136_());
        palettesTab = m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.bodgeneticsrepo.tab.palettes"),
                        b -> setFilter(PackDto.Category.PALETTES))
                .m_252987_(126, headerY, 80, 20).m_253136_());

        // Placed at x 214, just after the palettes tab, which ends at 206; the sort button at 380
        // follows the box, which ends at 374.
        searchBox = new EditBox(f_96547_, 214, headerY, 160, 20,
                Component.m_237115_("gui.bodgeneticsrepo.search.placeholder"));
        searchBox.m_257771_(Component.m_237115_("gui.bodgeneticsrepo.search.placeholder"));
        // Init runs again on a resize or on return from a pack page, so the new box shows the
        // current search; it is set before the responder, so it starts no reload.
        searchBox.m_94144_(search);
        searchBox.m_94151_(s -> {
            this.search = s;
            scheduleReload();
        });
        m_142416_(searchBox);

        sortButton = m_142416_(Button.m_253074_(sortLabel(), b -> cycleSort())
                .m_252987_(380, headerY, 90, 20).m_253136_());
        refreshButton = m_142416_(Button.m_253074_(Component.m_237115_("gui.bodgeneticsrepo.refresh"),
                b -> reload())
                .m_252987_(this.f_96543_ - 76, headerY, 70, 20).m_253136_());

        list = new PackList(this.f_96543_, this.f_96544_, HEADER_H, this.f_96544_ - FOOTER_H);
        m_142416_(list);

        // A listing is requested every time setup runs. The tab state is set after all three tabs
        // exist, because updateTabHighlights reads them.
        reload();
        updateTabHighlights();
    }

    private Component sortLabel() {
        return Component.m_237113_("Sort: " + switch (sort) {
            case "popular" -> "Downloads";
            case "name" -> "A–Z";
            default -> "Newest";
        });
    }

    private void cycleSort() {
        // The cycle order is newest, then popular, then name, then newest again; each step
        // relabels the button and reloads.
        sort = switch (sort) {
            case "newest" -> "popular";
            case "popular" -> "name";
            default -> "newest";
        };
        sortButton.m_93666_(sortLabel());
        reload();
    }

    private void setFilter(PackDto.Category c) {
        this.filter = c;
        updateTabHighlights();
        reload();
    }

    private void updateTabHighlights() {
        // The tab matching the current filter gets f_93623_ false and the other two get true; a
        // null filter is matched by the All tab.
        allTab.f_93623_ = filter != null;
        markingsTab.f_93623_ = filter != PackDto.Category.MARKINGS;
        palettesTab.f_93623_ = filter != PackDto.Category.PALETTES;
    }

    private void scheduleReload() {
        // For example, typing "a" takes value 1 and typing "b" right after takes 2. After 250 ms
        // the first task sees 2 ≠ 1 and skips, and the second matches and reloads. A
        // button-triggered reload in between also bumps the counter and cancels any pending
        // delayed reload.
        long mine = requestGen.incrementAndGet();
        // The delayed task runs off the client thread, so the check and the reload are handed back
        // through execute.
        CompletableFuture.delayedExecutor(250, TimeUnit.MILLISECONDS).execute(() ->
                Minecraft.m_91087_().execute(() -> {
                    if (mine == requestGen.get()) reload();
                }));
    }

    public void reload() {
        statusLine = "Loading…";
        // Any later reload or keystroke raises the counter, so this reply is then dropped. A
        // keystroke therefore discards an in-flight reply until its own delayed reload runs.
        final long gen = requestGen.incrementAndGet();
        RepoClient.listPacks(filter, search, sort).whenComplete((resp, err) -> {
            Minecraft.m_91087_().execute(() -> {
                if (gen != requestGen.get()) return;
                if (err != null || resp == null) {
                    statusLine = "§cError: " + (err == null ? "no response" : err.getMessage());
                    // On failure the list is emptied rather than left showing results for an older
                    // query.
                    list.setPacks(Collections.emptyList());
                    return;
                }
                list.setPacks(resp.packs);
                // The status uses the server's total, not the number of rows received. A total of
                // 1 gives "1 pack" and 0 gives "No packs found.".
                statusLine = resp.total == 0 ? "No packs found."
                        : resp.total + " pack" + (resp.total == 1 ? "" : "s");
            });
        });
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTicks) {
        this.m_280273_(g);
        super.m_88315_(g, mx, my, partialTicks);

        // Title
        g.m_280653_(f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);

        // Upload link in the top-right; clicking it opens the server URL via ConfirmLinkScreen.
        var link = Component.m_237115_("gui.bodgeneticsrepo.upload_link");
        int linkW = f_96547_.m_92852_(link);
        int linkX = this.f_96543_ - linkW - 8;
        int linkY = 10;
        // The hover box is 9 px high, while the click test below uses 10 so that the underline row
        // at linkY + 9 also counts.
        boolean hovering = mx >= linkX && mx <= linkX + linkW && my >= linkY && my <= linkY + 9;
        int color = hovering ? 0xFFFF8156 : 0xFFD96236;
        g.m_280614_(f_96547_, link, linkX, linkY, color, false);
        // underline under the link text to make it obviously clickable
        g.m_280509_(linkX, linkY + 9, linkX + linkW, linkY + 10, color);

        g.m_280056_(f_96547_, statusLine, 8, this.f_96544_ - 16, 0xA0A0A0, false);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        var link = Component.m_237115_("gui.bodgeneticsrepo.upload_link");
        int linkW = f_96547_.m_92852_(link);
        int linkX = this.f_96543_ - linkW - 8;
        int linkY = 10;
        // The link's position is recomputed here the same way rendering computes it; the two must
        // stay in step or clicks will miss the drawn text.
        if (button == 0 && mx >= linkX && mx <= linkX + linkW
                && my >= linkY && my <= linkY + 10) {
            openUploadPage();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    private void openUploadPage() {
        String url = Config.SERVER_URL.get();
        // A blank or missing config value falls back to a fixed address.
        if (url == null || url.isBlank()) url = "https://genopacks.example";
        final String finalUrl = url;
        // The confirm screen returns to this screen on either answer, and opens the address only
        // on yes.
        Minecraft.m_91087_().m_91152_(new ConfirmLinkScreen(yes -> {
            if (yes) Util.m_137581_().m_137646_(finalUrl);
            Minecraft.m_91087_().m_91152_(RepoScreen.this);
        }, finalUrl, true));
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    // ---- pack list widget ----

    private final class PackList extends ObjectSelectionList<PackList.Entry> {
        PackList(int w, int h, int top, int bottom) {
            super(Minecraft.m_91087_(), w, h, top, bottom, 40);
            this.m_93488_(false);
            this.m_93496_(false);
        }

        void setPacks(List<PackDto.Summary> packs) {
            // Rows are cleared before refilling, and the first row is selected whenever the reply
            // has any packs.
            this.m_93516_();
            for (var p : packs) this.m_7085_(new Entry(p));
            if (!this.m_6702_().isEmpty()) {
                this.m_6987_(this.m_6702_().get(0));
            }
        }

        @Override
        public int m_5759_() {
            // Rows span the screen width minus 20, capped at 540.
            return Math.min(this.f_93388_ - 20, 540);
        }

        @Override
        protected int m_5756_() {
            return this.f_93388_ - 12;
        }

        final class Entry extends ObjectSelectionList.Entry<Entry> {
            private final PackDto.Summary s;

            Entry(PackDto.Summary s) { this.s = s; }

            @Override
            public void m_6311_(GuiGraphics g, int index, int top, int left, int width,
                               int height, int mx, int my, boolean hovered, float partialTicks) {
                int bg = hovered ? 0xFF2A2A30 : 0xFF1C1C20;
                // Stopping at height - 2 leaves a 2 px gap between rows; the stripe beside it is
                // blue for every category other than MARKINGS.
                g.m_280509_(left, top, left + width, top + height - 2, bg);
                g.m_280509_(left, top, left + 2, top + height - 2,
                        s.category == PackDto.Category.MARKINGS ? 0xFFCC6644 : 0xFF4477CC);

                // Thumbnail
                int thumbX = left + 6, thumbY = top + 4;
                // The thumbnail is a square 10 px shorter than the row, for example 30 px for a 40
                // px row; a missing or unready image leaves only the dark square.
                int thumbSize = height - 10;
                g.m_280509_(thumbX, thumbY, thumbX + thumbSize, thumbY + thumbSize, 0xFF101014);
                if (s.thumbnailUrl != null) {
                    ImageCache.Entry img = ImageCache.get(RepoClient.resolve(s.thumbnailUrl));
                    if (img != null && img.location != null) {
                        g.m_280163_(img.location, thumbX, thumbY, 0.0F, 0.0F, thumbSize, thumbSize, thumbSize, thumbSize);
                    }
                }

                int tx = thumbX + thumbSize + 8;
                g.m_280614_(f_96547_, Component.m_237113_(s.name).m_130940_(ChatFormatting.WHITE),
                        tx, top + 6, 0xFFFFFF, false);
                g.m_280614_(f_96547_, Component.m_237113_("by " + s.creator).m_130940_(ChatFormatting.GRAY),
                        tx, top + 18, 0xAAAAAA, false);

                // Category badge
                String catBadge = s.category == PackDto.Category.MARKINGS ? "MARKINGS" : "PALETTES";
                int badgeColor = s.category == PackDto.Category.MARKINGS ? 0xFFCC6644 : 0xFF4477CC;
                int badgeW = f_96547_.m_92895_(catBadge) + 6;
                // The badge ends 54 px from the row's right edge, which leaves room for the
                // download count drawn right-aligned 8 px from that edge.
                int badgeX = left + width - badgeW - 54;
                g.m_280509_(badgeX, top + 6, badgeX + badgeW, top + 16, badgeColor);
                g.m_280056_(f_96547_, catBadge, badgeX + 3, top + 8, 0xFFFFFF, false);

                // Downloads
                String dl = "↓ " + s.downloads;
                g.m_280056_(f_96547_, dl, left + width - f_96547_.m_92895_(dl) - 8, top + 20, 0x80CCAA, false);
            }

            @Override
            public boolean m_6375_(double mx, double my, int button) {
                // A left click selects the row and opens its detail page; any other button is
                // reported as not handled.
                if (button == 0) {
                    PackList.this.m_6987_(this);
                    openDetail(s.id);
                    return true;
                }
                return false;
            }

            @Override
            public Component m_142172_() {
                // Joins the pack name and creator into one plain text.
                return Component.m_237113_(s.name + " by " + s.creator);
            }
        }
    }

    private void openDetail(int id) {
        // Passing this screen as the parent makes Back and close on the detail page return here,
        // and setup then runs again and reloads.
        Minecraft.m_91087_().m_91152_(new PackDetailScreen(this, id));
    }
}
