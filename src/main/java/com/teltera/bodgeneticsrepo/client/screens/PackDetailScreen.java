/*
 * Shows one repository pack, fetched by its id, as a title block with a screenshot pane on the
 * left half and a wrapped description on the right half. It also has buttons to go back, install
 * the pack and open the install folder. The fetch and the install finish on other threads, and
 * their callbacks hand the work to Minecraft.m_91087_().execute, so the screen's fields and
 * buttons change on the client thread. Because m_7856_ can run again, it rebuilds every widget and
 * copies state across from the old install button. Rendering picks one of three states: load
 * failed, still loading, or loaded.
 */
package com.teltera.bodgeneticsrepo.client.screens;

import com.teltera.bodgeneticsrepo.api.PackDto;
import com.teltera.bodgeneticsrepo.api.RepoClient;
import com.teltera.bodgeneticsrepo.client.widgets.ImageCache;
import com.teltera.bodgeneticsrepo.install.PackInstaller;

import java.awt.Desktop;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

public class PackDetailScreen extends Screen {

    private final Screen parent;
    private final int packId;

    /**
     * Stays null until the fetch succeeds; cycleShot, doInstall and rendering all check it before
     * use.
     */
    private PackDto.Detail detail;
    /**
     * Set only when the fetch fails. m_7856_ fetches only while this and detail are both null, so
     * a failed load is not retried when setup runs again.
     */
    private String loadError;
    private int shotIndex = 0;

    /**
     * Error states carry the message after the six-character "error:" prefix, which rendering
     * strips off.
     */
    private final AtomicReference<String> installState = new AtomicReference<>("idle"); // idle | downloading | done | error:...
    private Button installButton;
    private Button folderButton;
    private Button prevShotBtn;
    private Button nextShotBtn;

    /**
     * Holds one plain-text line per drawn row; it depends on the screen width, so it is rebuilt
     * after a size change.
     */
    private List<Component> wrappedDescription = new ArrayList<>();

    public PackDetailScreen(Screen parent, int packId) {
        super(Component.m_237113_("Pack"));
        this.parent = parent;
        this.packId = packId;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("gui.bodgeneticsrepo.detail.back"),
                        b -> Minecraft.m_91087_().m_91152_(parent))
                .m_252987_(6, 6, 60, 20)
                .m_253136_());

        // On the first run this is null, but it is only read when detail is non-null, and the
        // fetch that sets detail starts only after a first run has created the button.
        Button oldInstall = installButton;
        installButton = m_142416_(Button.m_253074_(Component.m_237115_("gui.bodgeneticsrepo.detail.install"), b -> doInstall())
                .m_252987_(this.f_96543_ - 180, this.f_96544_ - 28, 170, 20)
                .m_253136_());
        // The install button starts with f_93623_ false; the fetch callback sets it true once a
        // detail exists.
        installButton.f_93623_ = false;

        folderButton = m_142416_(Button.m_253074_(Component.m_237115_("gui.bodgeneticsrepo.detail.open_folder"),
                        b -> openInstallFolder())
                .m_252987_(this.f_96543_ - 360, this.f_96544_ - 28, 170, 20)
                .m_253136_());

        prevShotBtn = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> cycleShot(-1))
                .m_252987_(10, this.f_96544_ / 2 - 10, 20, 20).m_253136_());
        // The x value width/2 - 10 equals the screenshot pane's right edge (10 + midX - 20), so
        // the two arrows sit on the pane's sides.
        nextShotBtn = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> cycleShot(1))
                .m_252987_(this.f_96543_ / 2 - 10, this.f_96544_ / 2 - 10, 20, 20).m_253136_());
        prevShotBtn.f_93624_ = false;
        nextShotBtn.f_93624_ = false;
        if (detail != null) {
            // A resize runs init again after the detail has loaded: the new install button takes
            // the old one's state and label, and the arrows are shown as the load shows them.
            installButton.f_93623_ = oldInstall.f_93623_;
            installButton.m_93666_(oldInstall.m_6035_());
            boolean arrows = detail.screenshots != null && detail.screenshots.size() > 1;
            prevShotBtn.f_93624_ = arrows;
            nextShotBtn.f_93624_ = arrows;
        }

        // Fetch detail
        if (detail == null && loadError == null) {
            // The callback reads the field installButton rather than a captured button, so a setup
            // run that happens before the reply still gets the current buttons updated.
            RepoClient.getPack(packId).whenComplete((d, err) -> Minecraft.m_91087_().execute(() -> {
                if (err != null || d == null) {
                    loadError = err == null ? "no response" : err.getMessage();
                    return;
                }
                detail = d;
                rebuildWrappedDescription();
                installButton.f_93623_ = true;
                // The arrows stay hidden for zero or one screenshot, because there is nothing to
                // cycle through.
                if (d.screenshots != null && d.screenshots.size() > 1) {
                    prevShotBtn.f_93624_ = true;
                    nextShotBtn.f_93624_ = true;
                }
            }));
        }
    }

    private void rebuildWrappedDescription() {
        wrappedDescription.clear();
        if (detail == null || detail.description == null) return;
        // The wrap width is half the screen less 40, with a floor of 100. For example, width 320
        // gives 120, and width 200 would give 60 and is raised to 100.
        int maxWidth = Math.max(100, this.f_96543_ / 2 - 40);
        // Splits on LF or CRLF. A blank paragraph becomes an empty line so that paragraph gaps
        // survive, while trailing empty pieces are dropped by split.
        for (String paragraph : detail.description.split("\\r?\\n")) {
            if (paragraph.isBlank()) {
                wrappedDescription.add(Component.m_237119_());
                continue;
            }
            // Each piece returned for the paragraph at maxWidth becomes one plain line; getString
            // drops any styling.
            var fp = f_96547_.m_92865_().m_92432_(
                    paragraph, maxWidth, Style.f_131099_);
            fp.forEach(fs -> wrappedDescription.add(Component.m_237113_(fs.getString())));
        }
    }

    private void cycleShot(int delta) {
        if (detail == null || detail.screenshots == null || detail.screenshots.isEmpty()) return;
        int n = detail.screenshots.size();
        // The new index comes from Mth.m_14100_ applied to the stepped index and the count n.
        shotIndex = Mth.m_14100_(shotIndex + delta, n);
    }

    private void doInstall() {
        // Does nothing until the detail is loaded, because PackInstaller.install needs it.
        if (detail == null) return;
        installState.set("downloading");
        // The button's f_93623_ is cleared while the install runs; the error path sets it again
        // under a Retry label, and the success path leaves it cleared.
        installButton.f_93623_ = false;
        installButton.m_93666_(Component.m_237115_("gui.bodgeneticsrepo.detail.installing"));

        PackInstaller.install(detail).whenComplete((path, err) -> Minecraft.m_91087_().execute(() -> {
            if (err != null) {
                // The message is shown by rendering just above the bottom buttons.
                installState.set("error:" + err.getMessage());
                installButton.f_93623_ = true;
                installButton.m_93666_(Component.m_237113_("§cRetry"));
                return;
            }
            installState.set("done");
            installButton.m_93666_(Component.m_237115_("gui.bodgeneticsrepo.detail.installed"));
            installButton.f_93623_ = false;
        }));
    }

    private void openInstallFolder() {
        // Any failure from installDir or opening the folder is swallowed. Without Desktop support
        // the click does nothing.
        try {
            Path dir = PackInstaller.installDir();
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(dir.toFile());
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The background is drawn first and the widgets next, so every text below is painted over
        // them.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);

        // An error takes priority over the loading message; each branch returns before the detail
        // is read.
        if (loadError != null) {
            g.m_280137_(f_96547_, "§cFailed to load: " + loadError, f_96543_ / 2, f_96544_ / 2, 0xFF0000);
            return;
        }
        if (detail == null) {
            g.m_280137_(f_96547_, "Loading…", f_96543_ / 2, f_96544_ / 2, 0xCCCCCC);
            return;
        }

        // Title block
        g.m_280614_(f_96547_, Component.m_237113_(detail.name), 80, 12, 0xFFFFFF, false);
        g.m_280056_(f_96547_, "by " + detail.creator, 80, 26, 0xAAAAAA, false);
        // For example, 12 downloads and a filesize of 2048 give "↓ 12   2.0 KB", with the species
        // appended only when it is set.
        String stats = "↓ " + detail.downloads + "   " + humanSize(detail.filesize)
                + (detail.targetSpecies != null ? "   species: " + detail.targetSpecies : "");
        g.m_280056_(f_96547_, stats, 80, 38, 0x80CCAA, false);

        // Screenshot pane
        int midX = this.f_96543_ / 2;
        int shotX = 10, shotY = 60;
        int shotW = midX - 20;
        // The pane starts 60 px down and leaves 40 px at the bottom for the buttons placed at
        // height - 28.
        int shotH = this.f_96544_ - 60 - 40;
        g.m_280509_(shotX, shotY, shotX + shotW, shotY + shotH, 0xFF0A0A0E);
        if (detail.screenshots == null || detail.screenshots.isEmpty()) {
            g.m_280137_(f_96547_, "No screenshots provided", shotX + shotW / 2, shotY + shotH / 2 - 4, 0x707070);
        } else {
            PackDto.Screenshot sc = detail.screenshots.get(shotIndex);
            // The cache can return null, or an entry with no location, until the image is ready;
            // each frame asks again and shows the placeholder meanwhile.
            ImageCache.Entry img = ImageCache.get(RepoClient.resolve(sc.url));
            if (img != null && img.location != null) {
                int iw = img.width, ih = img.height;
                // The scale fits the image inside the pane while keeping its aspect ratio. For
                // example, a 400x200 image in a 140x120 pane gets scale 0.35, is drawn 140x70, and
                // is centred 25 px below the pane top.
                float scale = Math.min((float) shotW / iw, (float) shotH / ih);
                int dw = (int) (iw * scale), dh = (int) (ih * scale);
                int dx = shotX + (shotW - dw) / 2;
                int dy = shotY + (shotH - dh) / 2;
                g.m_280163_(img.location, dx, dy, 0.0F, 0.0F, dw, dh, iw, ih);
            } else {
                g.m_280137_(f_96547_, "Loading screenshot…", shotX + shotW / 2, shotY + shotH / 2 - 4, 0xAAAAAA);
            }
            String counter = (shotIndex + 1) + " / " + detail.screenshots.size();
            g.m_280056_(f_96547_, counter, shotX + 4, shotY + shotH - 12, 0xCCCCCC, false);
        }

        // Description pane
        int descX = midX + 10, descY = 60;
        int descW = this.f_96543_ - midX - 20;
        int descH = this.f_96544_ - 60 - 40;
        g.m_280509_(descX, descY, descX + descW, descY + descH, 0xFF111114);
        int y = descY + 6;
        for (Component line : wrappedDescription) {
            // Lines are 10 px apart, and drawing stops before a line would come within 12 px of
            // the pane bottom. Any further lines are not drawn, since the pane does not scroll.
            if (y > descY + descH - 12) break;
            g.m_280614_(f_96547_, line, descX + 6, y, 0xE0E0E0, false);
            y += 10;
        }

        // Install error line
        String is = installState.get();
        if (is.startsWith("error:")) {
            g.m_280056_(f_96547_, "§c" + is.substring(6), 10, this.f_96544_ - 42, 0xFF5555, false);
        }
    }

    @Override
    public void m_6574_(Minecraft mc, int w, int h) {
        super.m_6574_(mc, w, h);
        // The wrap width comes from f_96543_, so the lines are rebuilt after the superclass has
        // applied the new size.
        rebuildWrappedDescription();
    }

    @Override
    public void m_7379_() {
        // Closing goes back to the screen that opened this one.
        Minecraft.m_91087_().m_91152_(parent);
    }

    private static String humanSize(long bytes) {
        // Values under 1024 print as whole bytes, and so do negative values. 1536 gives "1.5 KB"
        // and 3145728 gives "3.00 MB"; String.format uses the default locale's decimal mark.
        if (bytes < 1024) return bytes + " B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return String.format("%.1f KB", kb);
        return String.format("%.2f MB", kb / 1024);
    }
}
