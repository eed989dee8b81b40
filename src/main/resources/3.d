story_demon.png
小妖：哎呀，木块全被推开了，快逃啊！
story_hero.png
悟空：师父，洞里干净了。往东走就是东海，俺去龙宫借件兵器。
